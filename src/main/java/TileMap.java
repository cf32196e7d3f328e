import javax.microedition.lcdui.Image;

/**
 * Level objects and the walkability grid of the street. Built in a GameCanvas field initialiser,
 * so nothing here may throw. Map units are 10 px columns and rows; the grid is screen relative
 * (map column minus GameCanvas.cameraOffset) and is painted by GameCanvas.loadMapBar.
 */
public class TileMap {
    /** Size of one map cell in pixels. */
    public int tileWidth = 10, tileHeight = 10;

    /**
     * Grid size. Rows: the street is rows 10..19, but npcs pushed down read row (screenHeight-60)/10
     * (26 at 320 px high; 32 rows cover up to 370 px). Columns: npcs spawn up to screen column 38
     * and read a few columns past their width.
     */
    static final int ROWS = 32, COLS = 45;

    /**
     * Per stage objects {row, map column, type}, sorted by column; index [world-1][stage-1].
     * Types: 2 and 6 vault-over obstacles; 3, 4, 8, 9, 10 solid; 5 passable overlay; 7 passable
     * alarm tile; 11..14 breakable blocks (world 2+): 11 empty, 12 health card, 13/14 hold a
     * boxed npc. Row 0 means removed (initLevel restores it).
     */
    public byte[][][][] objects = {
        { // world 1
            {{12,7,7},{17,10,2},{11,15,3},{12,22,4},{16,31,5},{18,40,6},{11,49,7},{15,58,8},{17,67,9},{10,76,10},{13,85,2},{16,94,3}},
            {{19,22,5},{12,31,6},{15,40,7},{19,49,8},{11,58,9},{14,67,10},{17,76,2},{10,85,3},{14,94,4}},
            {{16,22,6},{19,31,7},{12,40,8},{15,49,9},{18,58,10},{11,67,2},{14,76,3},{17,85,4},{10,94,5}}
        },
        { // world 2
            {{15,10,12},{17,22,5},{10,29,6},{13,36,7},{16,43,11},{19,50,8},{12,57,9},{15,64,10},{18,71,12},{11,78,2},{14,85,3},{17,92,4},{10,99,13}},
            {{14,22,6},{17,29,7},{10,36,8},{14,43,11},{16,50,9},{19,57,10},{12,64,2},{15,71,12},{18,78,3},{11,85,4},{14,92,5},{18,99,14}},
            {{11,22,7},{16,29,8},{17,36,9},{10,43,11},{13,50,10},{16,57,2},{19,64,3},{12,71,12},{15,78,4},{18,85,5},{11,92,6},{14,99,13}}
        },
        { // world 3
            {{18,14,13},{12,22,6},{16,29,7},{18,36,8},{11,43,11},{14,50,9},{17,57,10},{10,64,2},{13,71,12},{16,78,3},{19,85,4},{12,92,5},{15,99,14}},
            {{19,22,7},{12,29,8},{15,36,9},{19,43,11},{11,50,10},{14,57,2},{17,64,3},{10,71,12},{13,78,4},{16,85,5},{19,92,6},{12,99,13}},
            {{16,22,8},{19,29,9},{12,36,10},{15,43,11},{19,50,2},{11,57,3},{14,64,4},{19,71,12},{10,78,5},{13,85,6},{17,92,7},{19,99,14}}
        },
        { // world 4
            {{17,22,7},{10,29,8},{13,36,9},{16,43,11},{19,50,10},{12,57,2},{15,64,3},{18,71,12},{11,78,4},{14,85,5},{17,92,6},{10,99,13}},
            {{15,22,8},{17,29,9},{10,36,10},{14,43,11},{16,50,2},{19,57,3},{12,64,4},{15,71,12},{18,78,5},{11,85,6},{14,92,7},{18,99,14}},
            {{11,22,9},{14,29,10},{17,36,2},{10,43,11},{13,50,3},{16,57,4},{19,64,5},{12,71,12},{15,78,6},{18,85,7},{11,92,8},{14,99,13}}
        }
    };

    /** Number of entries in objects[world-1][stage-1], index (world-1)*3 + stage-1. */
    public byte[] objectCounts = new byte[12];

    /** Per type-2: {height in rows (not read), width in columns}. Types 2..14. */
    public byte[][] objectSizes = {{2, 2}, {3, 3}, {3, 2}, {1, 2}, {2, 2}, {1, 2}, {3, 4}, {3, 3},
            {2, 3}, {2, 3}, {2, 3}, {2, 3}, {2, 3}};

    /**
     * Breakable blocks of worlds 2..4 {row, map column, type, state}, index [world-2][stage-1][slot],
     * 10 slots, row 0 = empty slot. State 0 intact, 1 hit, 2 broken. Filled from objects.
     */
    public byte[][][][] blocks = new byte[3][3][10][4];

    /**
     * Walkability grid [world-1][stage-1][row][screen column]: 0 free, 5 and 7 passable, object
     * type where an object stands, 1 static wall.
     */
    public byte[][][][] occupancy = new byte[4][3][ROWS][COLS];

    /** images[type-2] for types 2..10; images[8] is also the block hit frame, images[9] the block. */
    public Image[] images = new Image[10];
    /** Type 5 overlay, 2 frames side by side. */
    public Image barImage;
    /** Type 3 overlay, 3 frames side by side. */
    public Image flashImage;
    /** Overlay of types 8, 9, 10, 4 frames side by side. */
    public Image iconImage;
    /** Type 3 marker, 1 frame. */
    public Image markerImage;

    /** Pristine object rows, restored by initLevel. */
    private byte[][][] rows = new byte[4][3][];

    public TileMap() {
        for (int w = 0; w < 4; w++) {
            for (int s = 0; s < 3; s++) {
                byte[][] o = objects[w][s];
                objectCounts[w * 3 + s] = (byte) o.length;
                rows[w][s] = new byte[o.length];
                int k = 0;
                for (int i = 0; i < o.length; i++) {
                    rows[w][s][i] = o[i][0];
                    if (w > 0 && o[i][2] > 10 && k < 10) {
                        blocks[w - 1][s][k][0] = o[i][0];
                        blocks[w - 1][s][k][1] = o[i][1];
                        blocks[w - 1][s][k++][2] = o[i][2];
                    }
                }
                initLevel(w + 1, s + 1);
            }
        }
    }

    /** Clears the stage's grid to its base, restores removed objects and re-arms its blocks. */
    public void initLevel(int world, int stage) {
        int w = world - 1, s = stage - 1;
        // Rows 0..9 are a wall where the street is drawn from row 10 (stage 1 and world 4).
        byte wall = (byte) (stage == 1 || world == 4 ? 1 : 0);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                occupancy[w][s][r][c] = r < 10 ? wall : 0;
            }
        }
        for (int i = 0; i < rows[w][s].length; i++) {
            objects[w][s][i][0] = rows[w][s][i];
        }
        if (world >= 2) {
            for (int i = 0; i < 10; i++) {
                blocks[w - 1][s][i][3] = 0;
            }
        }
    }

    /** Loads the object images once; a missing file leaves its image null (drawing is guarded). */
    public void reset() {
        for (int i = 0; i < 10; i++) {
            if (images[i] == null) images[i] = load("item_" + (i + 2));
        }
        if (barImage == null) barImage = load("bar");
        if (flashImage == null) flashImage = load("flash");
        if (iconImage == null) iconImage = load("icon");
        if (markerImage == null) markerImage = load("marker");
    }

    private static Image load(String name) {
        try {
            return Image.createImage("/img/map/" + name + ".png");
        } catch (Throwable e) {
            System.out.println("map img err " + name);
            return null;
        }
    }
}
