/*
 * Loads, caches and releases house images, and holds fixed tables of numbers for houses and
 * floors. Callers pass a type number to loadType to fill the matching fields before drawing, and
 * to releaseType to null them again. Several fields are shared between types, so each release can
 * drop images that another type still draws. loadBase and loadBricks fill the common ground and
 * brick images; loadBase chooses what to load from the world and stage on GameMidlet's canvas.
 * layouts holds four blocks of three floors; each floor is a row of ten three-number entries,
 * padded at the end with {0, 0, 0}, padding has the matching 4 by 3 shape, and every coords and
 * offsets pair spans exactly 100 units. Each loader catches its own exceptions, so a missing
 * resource never reaches the caller.
 */
import javax.microedition.lcdui.Image;

//不同类型房屋图片的加载和属性设置（层数和每层的房间、房间的图片类型和房屋的楼层大小）
public final class HouseImages implements Runnable {

	/**
	 * Loaded by loadBase outside world 4 and kept from then on, since no releaseType case clears
	 * it or corner.
	 */
	public Image footpath;

	/**
	 * Only loaded when the world is not 4 and the stage is not 1.
	 */
	public Image corner;

	/**
	 * Filled as a whole by loadBricks from brick_0 to brick_18, which matches the array length of
	 * 19.
	 */
	public Image[] bricks = new Image[19];

	public Image yellowWindows;

	public Image fColourWindows;

	public Image brownDoor;

	/**
	 * Shared by types 5 and 7: releasing either clears it, and the next loadType of the other type
	 * reloads it, because loads only fill null fields.
	 */
	public Image redWindows;

	public Image hairShopDoor;

	public Image hairDoorFrame;

	/**
	 * Slot 0 is loaded by types 3 and 13, slot 1 only by type 3, so releasing type 13 leaves slot
	 * 1 in place.
	 */
	public Image[] hairShopFacia = new Image[2];

	public Image pinkWindows;

	public Image greenWall;

	public Image blackDoor;

	/**
	 * Each two-slot array in this class is filled from files ending in _0 and _1, using the loop
	 * index.
	 */
	public Image[] atm = new Image[2];

	public Image bankLogo;

	/**
	 * Loaded and cleared by types 7, 11 and 13 alike.
	 */
	public Image fColourDoorHeader;

	/**
	 * Loaded and cleared by types 9, 12 and 13 alike.
	 */
	public Image brownWindows;

	public Image kfcTablet;

	public Image kfcWindows;

	public Image[] kfcDoor = new Image[2];

	public Image[] kfcRedWall = new Image[2];

	public Image kfcBlackWall;

	/**
	 * Loaded and released by types 2, 6, 17 and 18, so releasing any one of them drops it for the
	 * others until one of them is loaded again.
	 */
	public Image cat;

	public Image door211;

	public Image windows211;

	public Image ding211;

	public Image bg211;

	public Image bg212;

	public Image dingUp211;

	public Image drink212;

	public Image cafeWall;

	public Image cafeFloor;

	public Image cafeBar;

	public Image cafeCounter;

	public Image cafeSign;

	public Image unusedImage;

	public Image bastDoor;

	public Image basketWindows;

	public Image bastFrame;

	public Image net;

	/**
	 * Also loaded and cleared by type 21, from the same file.
	 */
	public Image roof217; // 2-1-7_up

	public Image door217; // 2-1-7_door

	public Image windows217; // 2-1-7_windows

	public Image title217; // 2-1-7_title

	public Image blank218; // 2-1-8_blank

	public Image[] widows218 = new Image[2]; // 2-1-8_widows_0

	public Image coffee; // coofe

	public Image color218; // 2-1-8_color

	public Image[] title218 = new Image[2]; // 2-1-8_title_0

	public Image pillar228;

	public Image door228;

	public Image widows228;

	public Image wall318;

	public Image down411;

	public Image blackWindows411;

	/**
	 * Loaded by types 26 and 29 from the same file as windows211, but held in a separate field, so
	 * releasing type 14 does not clear it.
	 */
	public Image upperWindows;

	/**
	 * Shared by types 23 and 29.
	 */
	public Image door411;

	/**
	 * Shared by types 25, 27 and 31; type 31 loads and clears only this image.
	 */
	public Image stove;

	public Image[] pipes = new Image[2];

	public Image handrail;

	public Image chimney;

	public Image blankWall[] = new Image[2];

	/**
	 * Shared by types 25, 27 and 28.
	 */
	public Image sky;

	/**
	 * Indexed [layer][i] to match floor_<layer>_<i>.png, and loaded only by loadBase when the
	 * world is 4.
	 */
	public Image[][] floors = new Image[3][2];

	public Image ladder;

	/**
	 * Shared by types 26 and 29, like upperWindows.
	 */
	public Image smokePipe;

	public Image iron; // 铁块

	public Image shed; // 棚子

	/**
	 * 每座屋子的房间和楼层构造,从下往上算
	 * {{第一层当前屋子中房间的格式,第二层,第三层}
	 * {0:房间长度,1:房间样式,2:房间的墙壁高度}}
	 */
	public int[][][][] layouts = {
			// house 1
			{
					// floor 1
					{ { 1, 1, 150 }, { 2, 2, 60 }, { 3, 0, 56 }, { 4, 0, 49 },
							{ 5, 3, 154 }, { 6, 0, 49 }, { 7, 4, 212 },
							{ 8, 0, 44 }, { 9, 5, 120 }, { 10, 6, 160 } },

					// floor 2
					{ { 10, 6, 160 }, { 6, 0, 49 }, { 11, 4, 200 },
							{ 12, -3, 100 }, { 7, 1, 212 }, { 4, 0, 49 },
							{ 13, 3, 175 }, { 2, 2, 60 }, { 0, 0, 0 },
							{ 0, 0, 0 } },

					// floor 3
					{ { 11, 4, 160 }, { 4, 0, 50 }, { 10, 6, 160 },
							{ 12, -3, 100 }, { 13, 2, 170 }, { 6, 0, 50 },
							{ 9, 5, 120 }, { 12, -3, 100 }, { 3, 0, 60 },
							{ 0, 0, 0 } }, },
			// house 2
			{

					// floor 1
					{ { 14, 7, 176 }, { 15, 0, 49 }, { 10, 1, 160 },
							{ 8, 0, 44 }, { 10, 6, 160 }, { 17, 8, 64 },
							{ 19, 9, 110 }, { 18, 8, 64 }, { 20, 10, 195 },
							{ 0, 0, 0 } },

					// floor 2
					{ { 20, 10, 195 }, { 15, 0, 49 }, { 7, 11, 212 },
							{ 8, 0, 44 }, { 19, 9, 110 }, { 10, 11, 160 },
							{ 12, -3, 100 }, { 21, 11, 210 }, { 0, 0, 0 },
							{ 0, 0, 0 } },

					// floor 3
					{ { 21, 11, 210 }, { 12, -9, 100 }, { 20, 10, 195 },
							{ 15, 0, 49 }, { 10, 11, 160 }, { 12, -9, 100 },
							{ 7, 10, 212 }, { 8, 0, 44 }, { 0, 0, 0 },
							{ 0, 0, 0 } }, },
			// house 3
			{
					// floor 1
					{ { 14, 7, 176 }, { 2, 14, 60 }, { 3, 0, 56 }, { 4, 0, 49 },
							{ 5, 12, 154 }, { 6, 0, 49 }, { 7, 13, 212 },
							{ 21, 11, 210 }, { 22, 0, 85 }, { 0, 0, 0 } },

					// floor 2
					{ { 10, 11, 160 }, { 22, 0, 44 }, { 7, 13, 212 },
							{ 12, -9, 100 }, { 21, 11, 210 }, { 6, 0, 49 },
							{ 7, 13, 212 }, { 4, 0, 49 }, { 0, 0, 0 },
							{ 0, 0, 0 } },

					// floor 3
					{ { 2, 2, 60 }, { 7, 16, 212 }, { 12, -9, 100 },
							{ 5, 7, 154 }, { 22, 0, 44 }, { 19, 9, 110 },
							{ 12, -15, 100 }, { 7, 16, 212 }, { 6, 0, 49 },
							{ 0, 0, 0 } }, },
			// roof
			{
					// floor 1
					{ { 23, 11, 210 }, { 24, 17, 105 }, { 25, 18, 148 },
							{ 26, 19, 210 }, { 27, 18, 148 }, { 28, 0, 148 },
							{ 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } },
					// floor 2
					{ { 28, 0, 148 }, { 27, 18, 148 }, { 29, 19, 165 },
							{ 30, 18, 108 }, { 23, 11, 210 }, { 31, 18, 180 },
							{ 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } },
					// floor 3
					{ { 31, 18, 180 }, { 29, 19, 165 }, { 28, 0, 148 },
							{ 23, 19, 210 }, { 30, 18, 108 }, { 27, 18, 148 },
							{ 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } }, } };

	// 对应layouts的边缘的扩展距离
	public byte[][] padding = { { 10, 10, 10 }, { 10, 10, 10 }, { 10, 10, 10 },
			{ 10, 10, 10 } };

	// house x 开始位置和结束位置
	public int[][] coords = { { 410, 510 }, { 775, 875 }, { 421, 521 } };

	// house door_in_pos house stair_down_pos
	public int[][][] offsets = { { { 370, 470 }, { 810, 910 } },
			{ { 210, 310 }, { 719, 819 } }, { { 272, 372 }, { 680, 780 } } };

	/**
	 * 初始化共享区域图片（路面）
	 */
	public final void loadBase() {
		// A failure on one image silently skips the rest. Each slot is checked for null first, so
		// a later call retries only the images still missing.
		try {
			// World 4 uses only the six floor tiles and returns early, so footpath and corner are
			// not loaded there.
			if (GameMidlet.instance.canvas.world == 4) {
				for (int layer = 0; layer < 3; layer++) {
					for (int i = 0; i < 2; i++) {
						if (this.floors[layer][i] == null)
							this.floors[layer][i] = Image
									.createImage("/img/house/floor_" + layer
											+ "_" + i + ".png");
					}
				}
				return;
			}
			if (footpath == null)
				footpath = Image.createImage("/img/footpath.png");
			// On stage 1 corner stays unloaded, even when it is null.
			if (GameMidlet.instance.canvas.stage != 1 && corner == null)
				corner = Image.createImage("/img/corner.png");
		} catch (Exception e) {
		}
	}

	/**
	 * 释放不同的房屋类型的数据
	 * 
	 * @param type
	 */
	public final void releaseType(int type) {
		// Nulls the fields that loadType fills for the same number, so the images can be reclaimed
		// once nothing else refers to them. Numbers without a case, such as 0, change nothing.
		// break and return act the same here, since nothing follows the switch.
		switch (type) {
		case 10:// kfc
			this.kfcTablet = null;
			this.kfcWindows = null;
			for (int i = 0; i < 2; i++) {
				this.kfcDoor[i] = null;
				this.kfcRedWall[i] = null;
			}
			this.kfcBlackWall = null;
			return;
		case 5:// red windows
			this.redWindows = null;
			return;
		case 1:// yellow windows
			this.yellowWindows = null;
			return;
		case 6:
			this.greenWall = null;
			this.cat = null;
			return;
		case 2:
			this.blackDoor = null;
			this.cat = null;
			return;
		case 9:// brown windows
		// Types 9 and 12 load the same single image, so they release it the same way.
		case 12:
			this.brownWindows = null;
			return;
		// Clears only facia slot 0, matching what type 13 loads; slot 1 is left for type 3.
		case 13:
			this.brownWindows = null;
			this.hairShopDoor = null;
			this.fColourDoorHeader = null;
			this.hairShopFacia[0] = null;
			return;
		case 3:
			this.hairDoorFrame = null;
			this.hairShopDoor = null;
			for (int i = 0; i < 2; i++)
				this.hairShopFacia[i] = null;
			return;
		case 4:// bank
			for (int i = 0; i < 2; i++)
				this.atm[i] = null;
			this.bankLogo = null;
			return;
		case 7:
			this.fColourWindows = null;
			this.fColourDoorHeader = null;
			this.pinkWindows = null;
			this.redWindows = null;
			return;
		case 8:// brown door
			this.brownDoor = null;
			return;
		case 14:
			this.bg211 = null;
			this.ding211 = null;
			this.bg212 = null;
			this.dingUp211 = null;
			this.door211 = null;
			this.windows211 = null;
			return;
		case 15:
			this.drink212 = null;// 2-1-2_drink
			return;
		case 16:
			this.cafeFloor = null;
			this.cafeWall = null;
			this.cafeSign = null;
			this.cafeBar = null;
			this.cafeCounter = null;
			return;
		// Types 17 and 18 share one set of images, including the shared cat.
		case 18:
		case 17:
			this.basketWindows = null;
			this.bastDoor = null;
			this.bastFrame = null;
			this.net = null;
			this.cat = null;
			return;
		case 19:
			this.title217 = null;
			this.windows217 = null;
			this.roof217 = null;
			this.door217 = null;
			return;
		case 20:
			for (int i = 0; i < 2; i++) {
				this.widows218[i] = null;
				this.title218[i] = null;
			}
			this.blank218 = null;
			this.color218 = null;
			this.coffee = null;
			return;
		// Also drops roof217, which type 19 uses as well.
		case 21:
			this.widows228 = null;
			this.door228 = null;
			this.pillar228 = null;
			this.roof217 = null;
			return;
		case 22:
			this.wall318 = null; // 3-1-8
			return;
		// Clears the whole set loaded for types 25 and 27. sky is also held by type 28, handrail
		// by type 30 and stove by type 31.
		case 27:
		case 25:
			sky = null;
			stove = null;
			for (int i = 0; i < 2; i++) {
				pipes[i] = null;
			}
			handrail = null;
			chimney = null;
			break;
		case 31:
			stove = null;
			break;
		case 30:// 栏杆
			handrail = null;
			break;
		case 29:
			upperWindows = null;
			door411 = null;
			smokePipe = null;
			break;
		case 26:
			upperWindows = null;
			ladder = null;
			smokePipe = null;
			break;
		case 28:
			sky = null;
			shed = null;
			iron = null;
			break;
		case 24:
			for (int i = 0; i < 2; i++) {
				blankWall[i] = null;
			}
			break;
		case 23:
			this.blackWindows411 = null;
			this.down411 = null;
			this.door411 = null;
			return;
		case 11:
			this.yellowWindows = null;
			this.fColourWindows = null;
			this.fColourDoorHeader = null;
			return;

		}
	}

	/**
	 * 加载相应类型
	 * 
	 * @param type
	 */
	public final void loadType(int type) {
		try {

			// Each branch loads only the images that are still null. Repeated calls for the same
			// type create no new images once a call has succeeded, and an image shared with a type
			// already loaded is reused instead of created again.
			switch (type) {
			case 10:// kfc
				if (this.kfcTablet == null)
					this.kfcTablet = Image.createImage("/img/house/KFC_tablet.png");
				if (this.kfcWindows == null)
					this.kfcWindows = Image
							.createImage("/img/house/KFC_widows.png");
				// One pass of the loop fills the _0 and _1 slots of both two-slot arrays.
				for (int i = 0; i < 2; i++) {
					if (this.kfcDoor[i] == null)
						this.kfcDoor[i] = Image.createImage("/img/house/KFC_door_"
								+ i + ".png");
					if (this.kfcRedWall[i] == null)
						this.kfcRedWall[i] = Image
								.createImage("/img/house/KFC_red_wall_" + i
										+ ".png");
				}
				if (this.kfcBlackWall == null)
					this.kfcBlackWall = Image
							.createImage("/img/house/KFC_black_wall.png");
				return;
			case 5:// red windows
				if (this.redWindows == null)
					this.redWindows = Image
							.createImage("/img/house/red_colour_widows.png");
				return;
			case 1:// yellow windows
				if (this.yellowWindows == null)
					this.yellowWindows = Image
							.createImage("/img/house/yellow_colour_widows.png");
				return;
			case 2:
				if (this.blackDoor == null)
					this.blackDoor = Image
							.createImage("/img/house/black_door.png");
				if (this.cat == null)
					this.cat = Image.createImage("/img/house/cat.png");
				return;
			case 6:
				if (this.greenWall == null)
					this.greenWall = Image
							.createImage("/img/house/green_wall.png");
				if (this.cat == null)
					this.cat = Image.createImage("/img/house/cat.png");
				return;
			case 9:// brown windows
			case 12:// brown windows
				if (this.brownWindows == null)
					this.brownWindows = Image.createImage("/img/house/brown_widows.png");
				return;

			case 13:// hairshop-1
				// Same image and field as types 9 and 12, so any of the three can supply it to the
				// others.
				if (this.brownWindows == null)
					this.brownWindows = Image.createImage("/img/house/brown_widows.png");
				if (this.hairShopDoor == null)
					this.hairShopDoor = Image
							.createImage("/img/house/hair_shop_door.png");
				if (this.fColourDoorHeader == null)
					this.fColourDoorHeader = Image
							.createImage("/img/house/f_colour_door_header.png");
				if (this.hairShopFacia[0] == null)
					this.hairShopFacia[0] = Image
							.createImage("/img/house/facia_hair_shop_0.png");
				return;
			case 3:
				if (this.hairDoorFrame == null)
					this.hairDoorFrame = Image
							.createImage("/img/house/hair_door_frame .png");
				if (this.hairShopDoor == null)
					this.hairShopDoor = Image
							.createImage("/img/house/hair_shop_door.png");
				for (int i = 0; i < 2; i++) {
					if (this.hairShopFacia[i] == null)
						this.hairShopFacia[i] = Image
								.createImage("/img/house/facia_hair_shop_" + i
										+ ".png");
				}
				return;
			case 4:// bank
				for (int i = 0; i < 2; i++) {
					if (this.atm[i] == null)
						this.atm[i] = Image
								.createImage("/img/house/ATM_" + i + ".png");
				}
				if (this.bankLogo == null)
					this.bankLogo = Image
							.createImage("/img/house/bank_logo.png");
				return;
			case 7:
				if (this.fColourWindows == null)
					this.fColourWindows = Image
							.createImage("/img/house/f_colour_widwos.png");
				if (this.fColourDoorHeader == null)
					this.fColourDoorHeader = Image
							.createImage("/img/house/f_colour_door_header.png");
				if (this.pinkWindows == null)
					this.pinkWindows = Image
							.createImage("/img/house/pink_colour_widows.png");
				if (this.redWindows == null)
					this.redWindows = Image
							.createImage("/img/house/red_colour_widows.png");
				return;
			case 8:// brown_door
				if (this.brownDoor == null)
					this.brownDoor = Image
							.createImage("/img/house/brown_door.png");
				return;
			case 14:// 2-1-1
				if (this.bg211 == null)
					this.bg211 = Image.createImage("/img/house/2-1-1_bg.png");
				if (this.ding211 == null)
					this.ding211 = Image
							.createImage("/img/house/2-1-1_ding.png");

				if (this.bg212 == null)
					this.bg212 = Image.createImage("/img/house/2-1-1_bg2.png");

				if (this.dingUp211 == null)
					this.dingUp211 = Image
							.createImage("/img/house/2-1-1_ding_up.png");

				if (this.door211 == null)
					this.door211 = Image.createImage("/img/house/2-1-1_door.png");

				if (this.windows211 == null)
					this.windows211 = Image
							.createImage("/img/house/2-1-1_widwos.png");

				return;
			case 15:
				if (this.drink212 == null)
					this.drink212 = Image.createImage("/img/house/2-1-2_drink.png");
				return;
			case 16:
				return;
			case 18:
			case 17:// bast
				if (this.basketWindows == null)
					this.basketWindows = Image
							.createImage("/img/house/basket_widows.png");
				if (this.bastDoor == null)
					this.bastDoor = Image.createImage("/img/house/bast_door.png");
				if (this.bastFrame == null)
					this.bastFrame = Image.createImage("/img/house/bast_j.png");
				if (this.net == null)
					this.net = Image.createImage("/img/house/net.png");
				if (this.cat == null)
					this.cat = Image.createImage("/img/house/cat.png");
				return;
			case 19:// 2-1-7
				if (this.title217 == null)
					this.title217 = Image
							.createImage("/img/house/2-1-7_title.png");
				if (this.windows217 == null)
					this.windows217 = Image
							.createImage("/img/house/2-1-7_windows.png");
				if (this.roof217 == null)
					this.roof217 = Image.createImage("/img/house/2-1-7_up.png");
				if (this.door217 == null)
					this.door217 = Image
							.createImage("/img/house/2-1-7_door.png");
				return;
			case 20:// 2-1-8
				for (int i = 0; i < 2; i++) {
					if (this.widows218[i] == null)
						this.widows218[i] = Image
								.createImage("/img/house/2-1-8_widows_" + i
										+ ".png");
					if (this.title218[i] == null)
						this.title218[i] = Image
								.createImage("/img/house/2-1-8_title_" + i
										+ ".png");
				}
				if (this.blank218 == null)
					this.blank218 = Image.createImage("/img/house/2-1-8_blank.png");
				if (this.color218 == null)
					this.color218 = Image.createImage("/img/house/2-1-8_color.png");
				if (this.coffee == null)
					this.coffee = Image.createImage("/img/house/coofe.png");
				return;
			case 21:// 2-2-8
				if (this.widows228 == null)
					this.widows228 = Image
							.createImage("/img/house/2-2-8_widows.png");
				if (this.door228 == null)
					this.door228 = Image.createImage("/img/house/2-2-8_door.png");
				if (this.pillar228 == null)
					this.pillar228 = Image
							.createImage("/img/house/2-2-8_zhuzi.png");
				// Same path and field as type 19's roof, so a roof loaded by either type serves
				// both.
				if (this.roof217 == null)
					this.roof217 = Image
							.createImage("/img/house/2-1-7_up.png");
				return;
			case 22:// 3-1-8
				if (this.wall318 == null)
					this.wall318 = Image.createImage("/img/house/3-1-8.png");
				return;
			case 23:// 4-1-1
				if (this.blackWindows411 == null)
					this.blackWindows411 = Image
							.createImage("/img/house/4-1-1_black_widows.png");
				if (this.down411 == null)
					this.down411 = Image.createImage("/img/house/4-1-1_down.png");
				if (this.door411 == null)
					this.door411 = Image.createImage("/img/house/4-1-1_door.png");
				return;
			case 11:
				if (this.yellowWindows == null)
					this.yellowWindows = Image.createImage("/img/house/yellow_colour_widows.png");
				if (this.fColourWindows == null)
					this.fColourWindows = Image.createImage("/img/house/f_colour_widwos.png");
				if (this.fColourDoorHeader == null)
					this.fColourDoorHeader = Image.createImage("/img/house/f_colour_door_header.png");
				return;
			case 24:// 4-1
				// These file names have no underscore before the index: 4-1_blank0.png and
				// 4-1_blank1.png.
				for (int i = 0; i < 2; i++) {
					if (this.blankWall[i] == null)
						this.blankWall[i] = Image
								.createImage("/img/house/4-1_blank" + i + ".png");
				}
				return;
			case 31:
				if (this.stove == null)
					stove = Image.createImage("/img/house/guolu.png");
				return;
			case 30:// 栏杆
				if (this.handrail == null)
					handrail = Image.createImage("/img/house/anqu.png");
				return;
			// Types 25 and 27 share this branch. It also loads stove and handrail, which types 31
			// and 30 load on their own.
			case 27:
			case 25:
				if (this.sky == null)
					this.sky = Image.createImage("/img/house/sky.png");
				if (this.stove == null)
					stove = Image.createImage("/img/house/guolu.png");
				for (int i = 0; i < 2; i++) {
					if (pipes[i] == null)
						pipes[i] = Image.createImage("/img/house/guandao_" + i
								+ ".png");
				}
				if (this.handrail == null)
					handrail = Image.createImage("/img/house/anqu.png");
				if (this.chimney == null)
					chimney = Image.createImage("/img/house/youtong.png");
				return;
			case 28:
				if (this.sky == null)
					this.sky = Image.createImage("/img/house/sky.png");
				if (this.shed == null)
					shed = Image.createImage("/img/house/peng.png");
				if (this.iron == null)
					iron = Image.createImage("/img/house/tie.png");
				return;
			case 29:
				// Reads the same file as windows211 does for type 14 but keeps it in its own
				// field, so the same picture can be held twice.
				if (this.upperWindows == null)
					this.upperWindows = Image
							.createImage("/img/house/2-1-1_widwos.png");
				if (this.door411 == null)
					this.door411 = Image.createImage("/img/house/4-1-1_door.png");
				if (this.smokePipe == null)
					smokePipe = Image.createImage("/img/house/yantong.png");
				return;
			case 26:
				if (this.upperWindows == null)
					this.upperWindows = Image
							.createImage("/img/house/2-1-1_widwos.png");
				if (this.ladder == null)
					ladder = Image.createImage("/img/house/tizi.png");
				if (this.smokePipe == null)
					smokePipe = Image.createImage("/img/house/yantong.png");
				return;
			}
		} catch (Exception e) {
			// Only the type number is printed. The failing image stops its branch: for type 10, a
			// missing KFC_widows.png leaves the doors, red walls and black wall unloaded too.
			System.out.println("temp_house_type=" + type);
		}

	}

	/**
	 * 加载砖块 通用
	 */
	public final void loadBricks() {
		try {
			// Unlike the other loaders, this replaces every slot on each call with no null check.
			// A failure at brick_5, for example, keeps the new slots 0 to 4 and leaves slots 5 to
			// 18 as they were.
			for (int i = 0; i < 19; i++)
				this.bricks[i] = Image.createImage("/img/house/brick_" + i
						+ ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * Running this on a thread does nothing; all loading happens through the direct calls above.
	 */
	public final void run() {
	}
}
