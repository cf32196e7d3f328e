/**
 * One enemy in GameCanvas.npcs (8 slots). Built only by GameCanvas.spawnNpcs.
 */
public class Npc {
    /** Pixel x of the left edge: (map column - camera column) * tile size. */
    public int x;
    /** Pixel y of the bottom edge: 60 + map row * tile size. */
    public int y;
    /** 1 idle, 2 walk, 3 attack, 4 being hit, 5 dying, 6 about to attack, 7 recoil. */
    public byte state;
    /** Width in tiles; the npc covers columns x/tile .. x/tile + width - 1. */
    public byte width;
    /** True: faces left and the sprite is drawn unmirrored. */
    public boolean facingLeft;
    /** 0..4, row of enemySpawnTable and index of the image arrays. */
    public byte type;
    /** 1 for the boxed variants (map codes 13, 14), 2 otherwise. Not read by the game. */
    public byte grade;
    /** Hit points, from enemySpawnTable column 0; counts down while state is 4. */
    public int hp;
    /** Walk speed 0..3, from column 1. */
    public byte speed;
    /** Tiles ahead of the npc at which it stops and prepares to attack, from column 2. */
    public int reach;
    /** Health the player loses per hit, from column 3 (doubled from behind). */
    public byte damage;
    /** Column 4 value. Not read by the game. */
    public byte delay;
    /** Attack animation frame, 0 .. enemySpawnTable[type][7] - 1. */
    public byte frame;
    /** Ticks counted in state 6 before the attack, up to enemySpawnTable[type][6]. */
    public byte waitTimer;
    /** Score and energy value, from column 5. */
    public int points;
    /** Set by removeNpc once the dying animation ends. */
    public boolean dead;
    /** Shut inside a breakable box: not drawn, updated or moved until the box breaks. */
    public boolean boxed;
    /** 0 follow the player's row, 1 walk left, other values approach on the same row only. */
    public byte mode;
    /** Blinking and immune to being bumped after a hit (types 3 and 4). */
    public boolean flashing;

    public Npc(int x, int y, byte state, byte width, boolean facingLeft, byte type, byte grade,
            int hp, byte speed, int reach, byte damage, byte delay, byte frame, byte waitTimer,
            int points, boolean dead, boolean boxed, byte mode, boolean flashing) {
        this.x = x;
        this.y = y;
        this.state = state;
        this.width = width;
        this.facingLeft = facingLeft;
        this.type = type;
        this.grade = grade;
        this.hp = hp;
        this.speed = speed;
        this.reach = reach;
        this.damage = damage;
        this.delay = delay;
        this.frame = frame;
        this.waitTimer = waitTimer;
        this.points = points;
        this.dead = dead;
        this.boxed = boxed;
        this.mode = mode;
        this.flashing = flashing;
    }
}
