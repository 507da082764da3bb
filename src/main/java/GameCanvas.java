import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Game screen state: display, timing, level, sprite, tile, sound and resource-loading fields.
class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Counted in shorts per sprite, not bytes.
     */
    static final byte SPRITE_BYTES = 5;
    /**
     * Divisor for cosine results.
     */
    static final int SCALE = 1000;
    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean screenShaking;
    // Bits of the keys held down: 1 up, 2 down, 4 left, 8 right, 16 action; 32 counts as 16
    // and 2 together, and 64 and 128 are one-shot toggles.
    int heldKeys;
    int releasedKeys;
    boolean heroLocked;
    /**
     * Public, so code outside this class can read or replace this graphics handle.
     */
    public DirectGraphics directGraphics;
    // Label index of the left soft key, -1 for none.
    int leftSoftKey;
    // Label index of the right soft key, -1 for none.
    int rightSoftKey;
    // Seed of the linear congruential generator.
    long randomSeed;
    /**
     * Byte state fields hold -128 to 127; incrementing one past 127 wraps it to -128.
     */
    byte mode;
    boolean modeChanged;
    boolean soundOff;
    boolean running;
    byte difficultyLevel;
    byte unlockedStage;
    int currentScore;
    int topScore;
    byte cheatStep;
    byte cheatTimeout;
    byte startingLives;
    boolean gameCompleted;
    boolean loadingBoxPending;
    // Cursor or step counter of whichever screen is showing.
    int timer;
    int gameTick;
    int menuTick;
    byte bombTimer;
    Image introImage;
    Image[] fontImages;
    // Tile sheet.
    Image tileSheet;
    Image[] backdropImages;
    Image[] enemyImages;
    // Animated tile sheets.
    Image[] effectImages;
    Image numbersImage;
    Image statusBarImage;
    // Background buffer: a 256x240 ring of 16x16 tiles, 16 columns by 15 rows. The view is
    // 240 wide and 224 tall, so a spare column and row hold incoming tiles.
    Image bufferImage;
    // Draws into bufferImage.
    Graphics bufferGraphics;
    // A frame is drawn into frameGraphics, then frameImage goes to the screen in one drawImage.
    Image frameImage;
    Graphics frameGraphics;
    // Horizontal scroll offset.
    int cameraX;
    // Vertical scroll offset.
    int cameraY;
    int segmentX;
    int segmentY;
    int prevSegmentX;
    int prevSegmentY;
    int cellsPerRow;
    int cellRows;
    int prevCellsPerRow;
    int tilesPerRow;
    int tileRows;
    boolean bossAwake;
    // Mode 1 event triggers wait while this is false.
    boolean scrollingUp;
    boolean layersInFront;
    boolean scrolledThisFrame;
    byte stageNumber;
    byte phaseNumber;
    byte[][] mapData;
    byte[][] mapFlags;
    // x,y pairs. Platform rows hold 15 points, 30 shorts, and a head y of 0 marks a row as
    // inactive.
    short[] climbPoints;
    // updateBoxes reads row phaseNumber as (state, x, y) triples, while updatePoles and drawPoles
    // read row 1 as six-short pole records; a state of -1 marks a removed entry.
    short[][] sceneryLayers;
    short firstClimbPoint;
    int[] segmentPoints;
    boolean onPole;
    int poleOffset;
    byte heldPole;
    byte backdropIndex;
    int backdropX;
    short backdropY;
    short[] sceneryIndices;
    boolean overheadStage;
    boolean[] playerBulletUpperLevel;
    // Indexed by the enemyBullets slot.
    boolean[] enemyBulletUpperLevel;
    boolean[] objectUpperLevel;
    boolean[] effectUpperLevel;
    boolean drawingLowerLevel;
    short[] targetMarkers;
    byte targetDirection;
    byte[] bufferTiles;
    Image[] heroImages;
    byte[][] heroClips;
    byte[][][] heroFrames;
    byte[][][] heroAnims;
    byte[][] heroBoxes;
    byte[][] heroAnchors;
    // Packed animation state: bits 12 and up give the group tested throughout updateHero, bits 8
    // to 11 pick the heroAnims set and the low byte picks the sequence.
    int playerAnimState;
    int playerAnimStep;
    int playerSpriteFrame;
    boolean playerFacingRight;
    // Player x.
    int playerPosX;
    // Player y.
    int playerPosY;
    int savedPlayerX;
    int savedPlayerY;
    boolean respawning;
    // General countdown, decremented once at the end of every updateHero; states key off
    // particular values (60, 30, 26, 10, 1) as it runs down.
    byte playerCountdown;
    boolean barrierActive;
    byte playerState;
    byte livesLeft;
    boolean firstWeaponSelected;
    /**
     * The weapon type in the first slot; secondWeapon holds the second slot's.
     */
    byte firstWeapon;
    byte secondWeapon;
    byte bombs;
    boolean playerDead;
    boolean onVehicle;
    boolean vehicleMoving;
    int climbSegment;
    byte carrierSlot;
    boolean dying;
    Image playerBulletImage;
    byte[][] playerBulletClips;
    byte[][][] playerBulletFrames;
    byte[][] playerBulletBoxes;
    short[] playerBullets;
    byte currentWeapon;
    byte aimDirection;
    byte fireTick;
    byte[] fireIntervals;
    byte[] blastOffsets;
    boolean[] segmentTurning;
    boolean[] bulletHit;
    byte chainLength;
    byte[] homingTimers;
    boolean bulletsLoaded;
    byte recoil;
    Image commonEffectImage;
    byte[] commonEffectClips;
    byte[][] commonEffectFrames;
    byte[][] commonEffectAnims;
    Image worldEffectImage;
    byte[] worldEffectClips;
    byte[][] worldEffectFrames;
    byte[][] worldEffectAnims;
    // 4 shorts per entry; -1 in the first short marks a free entry.
    short[] effectSlots;
    Image objectImage;
    byte[] objectClips;
    byte[][] objectFrames;
    byte[][] objectAnims;
    byte[] objectBoxes;
    // Pairs of (dx, dy) indexed by an objectAnims entry times 2.
    byte[] objectAnchors;
    Image extraObjectImage;
    byte[] extraObjectClips;
    byte[][] extraObjectFrames;
    byte[][] extraObjectAnims;
    byte[] extraObjectBoxes;
    byte[] extraObjectAnchors;
    // Twenty sprite slots of five shorts, slot n at n * 5: [0] type << 8 | hit points (0 means
    // destroyed; a zero word marks a free slot), [1] direction (0..23) << 8 | timer,
    // [2] animation set << 8 | frame, [3] x, [4] y. Fixed indices name other slots: 40
    // to 42 are words 0 to 2 of slot 8.
    short[] objectSlots;
    // Counts up during a boss fight and down below 0 during its defeat sequence.
    int bossCounter;
    Image enemyBulletImage;
    byte[] enemyBulletClips;
    byte[][] enemyBulletFrames;
    byte[][] enemyBulletAnims;
    byte[] enemyBulletBoxes;
    Image worldBulletImage;
    byte[] worldBulletClips;
    byte[][] worldBulletFrames;
    byte[][] worldBulletAnims;
    byte[] worldBulletBoxes;
    // 20 slots of 5 shorts, indexed by the slot addEnemyBullet returns; bits 8 to 15 of word 0 hold
    // the kind.
    short[] enemyBullets;
    // Event table, 4 shorts per event: kind and sub-type, trigger, x, y or counter.
    short[] eventTable;
    // Head of the ordered part of the event table. Slots eventHead + 2 and eventHead + 10
    // are written directly, so eventTable must hold at least (eventHead + 11) * 4 shorts.
    byte eventHead;
    // Events from this index on are tested every frame.
    byte eventQueueEnd;
    // Timing parameters, one row per difficulty (difficultyLevel). Columns 7, 12 and 21 are used as
    // divisors, column 8 as a period multiplier, and columns 17 and 31 as counter thresholds.
    byte[][] difficultyParams;
    Image pickupImage;
    byte[] pickupClips;
    byte[][] pickupFrames;
    byte[] pickupBoxes;
    short[] pickupSlots;
    short[] cosineTable;
    byte[][] hitPointTable;
    Image propImage;
    byte[] propClips;
    byte[][] propFrames;
    // Prop slots of 4 shorts: type/state, x, y, and a phase/tick pair. For prop 2, entries 0
    // and 4 keep animation frames in their high byte; entries 1 and 5, and 2 and 6, move
    // together.
    short[] propSlots;
    InputStream resourceStream;
    DataInputStream dataReader;
    /**
     * Public, so code outside this class can read or swap the current player.
     */
    public Player music;
    int currentMidi;
    private contra3 midlet;
    /**
     * Static fields are held by the class, not by an instance, so they are shared by all
     * GameCanvas objects and outlive any one of them.
     */
    // 20 slots (indexes 0 to 19), each null until filled.
    private static String[] encryptedStrings;
    private static byte[] data;
    /**
     * Per-instance count, explicitly reset to 0 for each new canvas.
     */
    private int decodeCount = 0;
    private int runTimer;
    private long startTime;
    private static long startStamp;
    private static MIDlet midletInstance;
    private Image splashImage;
    /**
     * Starts at 2 rather than the default 0, so every new canvas begins in that state. Format
     * marker: decryptData compares byte 0 of the data with it.
     */
    private byte splashState = 2;
    /**
     * Allocated once per instance with 256 bytes. The field is final, so the array is never
     * replaced; only its contents change.
     */
    private final byte[] buffer = new byte[256];
    private int bufferPos;
    private int bufferLength;
    private int readOffset;
    private int readLength;
    private int chunkIndex;
    private int chunkCount;
    private int chunkSize;
    private long lastCheckTime;
    private int checkCount;
    private byte[] resourceData;
    private int[] pixelBuffer;
    private static int instanceCount;
    /**
     * The seed fields are static and not final, so every instance shares one copy and any change
     * is seen by all instances. The even-numbered ones are int and the odd-numbered ones long.
     * seed1 and seed9 start from the same value.
     */
    private static int seed0 = 55623496;
    private static long seed1 = -1757983097;
    private static int seed2 = -79641121;
    private static long seed3 = 1319798952;
    private static int seed4 = 19526;
    private static long seed5 = 702135842;
    private static int seed6 = -1867857405;
    private static long seed7 = 337901053;
    private static int seed8 = -1256792633;
    private static long seed9 = -1757983097;
    private static int seed10 = 333655046;
    private static long seed11 = -270746416;
    private static int seed12 = -108681091;
    private static long seed13 = -380046988;
    private static int seed14 = -108680981;
    private static long seed15 = -1927998926;
    private static int seed16 = -1480140048;
    private static long seed17 = -1352977394;
    private static int seed18 = 466154667;
    private static long seed19 = -1276212828;

    static {
        // This block runs exactly once, when the JVM first initializes GameCanvas: before any
        // instance is built and before any static member is used. So data and encryptedStrings are
        // fully in place before any other code in the class can touch them. If any statement here
        // throws, class initialization fails with ExceptionInInitializerError, and later uses of
        // the class fail too, so every index written below must stay inside the allocated length.
        encryptedStrings = new String[20];
        // The length must equal the highest index written below plus one: 1670 + 1 = 1671. Adding
        // an entry means raising this number in step. Shrinking it without removing the matching
        // assignments makes the last writes throw during class initialization. Entries that are
        // never assigned stay 0, because new byte arrays are zero-filled.
        data = new byte[1671];
        // A static int already defaults to 0. This assignment only makes the starting position
        // explicit at the point where the table is built.
        instanceCount = 0;
        Object o = null;
        byte[] bs = new byte[1671];
        // Entries are written one per statement, in strictly rising index order from 0 with no
        // gaps and no repeats: each index from 0 to 1670 is assigned exactly once. Java bytes are
        // signed, with range -128 to 127. An unsigned byte value above 127 therefore has to be
        // written as that value minus 256; for example 200 is written as -56. A literal outside
        // -128..127 will not compile without an explicit (byte) cast. All statements in this block
        // count toward a single method. The JVM caps a method's code at 65535 bytes, so the table
        // cannot grow without limit while it is filled this way.
        data[0] = 2;
        data[1] = 107;
        data[2] = 82;
        data[3] = 9;
        data[4] = -96;
        data[5] = -51;
        data[6] = 118;
        data[7] = -9;
        data[8] = -128;
        data[9] = -11;
        data[10] = -111;
        data[11] = 64;
        data[12] = -12;
        data[13] = -111;
        data[14] = -14;
        data[15] = 49;
        data[16] = -78;
        data[17] = -10;
        data[18] = -40;
        data[19] = -26;
        data[20] = -98;
        data[21] = -32;
        data[22] = 22;
        data[23] = 42;
        data[24] = 84;
        data[25] = 18;
        data[26] = 14;
        data[27] = -22;
        data[28] = 92;
        data[29] = -97;
        data[30] = -14;
        data[31] = -98;
        data[32] = 54;
        data[33] = -125;
        data[34] = 120;
        data[35] = -92;
        data[36] = 5;
        data[37] = 103;
        data[38] = -74;
        data[39] = 9;
        data[40] = -53;
        data[41] = -113;
        data[42] = 75;
        data[43] = 48;
        data[44] = 54;
        data[45] = -30;
        data[46] = -105;
        data[47] = 108;
        data[48] = 95;
        data[49] = 127;
        data[50] = -70;
        data[51] = -20;
        data[52] = -36;
        data[53] = 33;
        data[54] = 16;
        data[55] = -117;
        data[56] = -60;
        data[57] = -124;
        data[58] = 73;
        data[59] = -93;
        data[60] = 114;
        data[61] = -100;
        data[62] = -105;
        data[63] = -35;
        data[64] = -80;
        data[65] = -92;
        data[66] = -110;
        data[67] = -74;
        data[68] = -83;
        data[69] = 107;
        data[70] = -112;
        data[71] = -122;
        data[72] = 39;
        data[73] = -122;
        data[74] = -114;
        data[75] = 87;
        data[76] = -14;
        data[77] = -117;
        data[78] = -36;
        data[79] = -6;
        data[80] = -97;
        data[81] = 35;
        data[82] = 8;
        data[83] = -68;
        data[84] = -54;
        data[85] = -20;
        data[86] = 86;
        data[87] = 94;
        data[88] = -103;
        data[89] = -6;
        data[90] = 62;
        data[91] = 95;
        data[92] = 96;
        data[93] = -16;
        data[94] = 20;
        data[95] = 13;
        data[96] = -26;
        data[97] = 121;
        data[98] = 53;
        data[99] = -114;
        data[100] = 27;
        data[101] = 85;
        data[102] = 119;
        data[103] = 107;
        data[104] = -126;
        data[105] = 74;
        data[106] = -36;
        data[107] = -52;
        data[108] = 32;
        data[109] = -25;
        data[110] = 91;
        data[111] = -45;
        data[112] = 127;
        data[113] = 10;
        data[114] = 22;
        data[115] = 116;
        data[116] = -38;
        data[117] = 76;
        data[118] = 110;
        data[119] = -20;
        data[120] = 97;
        data[121] = 28;
        data[122] = -118;
        data[123] = -128;
        data[124] = -14;
        data[125] = 67;
        data[126] = -114;
        data[127] = 67;
        data[128] = 77;
        data[129] = 70;
        data[130] = 125;
        // An explicit 0 store gives the same result as leaving the index unwritten, because the
        // array starts zero-filled. It is kept so that the one-statement-per-index pattern holds
        // with no gaps.
        data[131] = 0;
        data[132] = -68;
        data[133] = 101;
        data[134] = -125;
        data[135] = 34;
        data[136] = 65;
        data[137] = -41;
        data[138] = 51;
        data[139] = -52;
        data[140] = 19;
        data[141] = 116;
        data[142] = 38;
        data[143] = 28;
        data[144] = -27;
        data[145] = 14;
        data[146] = 31;
        data[147] = -103;
        data[148] = -114;
        data[149] = 104;
        data[150] = -6;
        data[151] = 53;
        data[152] = -65;
        data[153] = 49;
        data[154] = 35;
        data[155] = 9;
        data[156] = 92;
        data[157] = -101;
        data[158] = 58;
        data[159] = -19;
        data[160] = 8;
        data[161] = 45;
        data[162] = 115;
        data[163] = -80;
        data[164] = 94;
        data[165] = -106;
        data[166] = 70;
        data[167] = -116;
        data[168] = 6;
        data[169] = -6;
        data[170] = -76;
        data[171] = -68;
        data[172] = 27;
        data[173] = 17;
        data[174] = 92;
        data[175] = -34;
        data[176] = 92;
        data[177] = -74;
        data[178] = 11;
        data[179] = -120;
        data[180] = 79;
        data[181] = -7;
        data[182] = -112;
        data[183] = -11;
        data[184] = 63;
        data[185] = 2;
        data[186] = -19;
        data[187] = -109;
        data[188] = 74;
        data[189] = 0;
        data[190] = 38;
        data[191] = 14;
        data[192] = 14;
        data[193] = -13;
        data[194] = -98;
        data[195] = -45;
        data[196] = -34;
        data[197] = -85;
        data[198] = 55;
        data[199] = 115;
        data[200] = -22;
        data[201] = -115;
        data[202] = 91;
        data[203] = 26;
        data[204] = 61;
        data[205] = 111;
        data[206] = -10;
        data[207] = 65;
        data[208] = 62;
        data[209] = -124;
        data[210] = -82;
        data[211] = 111;
        data[212] = 39;
        data[213] = 87;
        data[214] = 24;
        data[215] = 40;
        data[216] = -68;
        data[217] = 103;
        data[218] = 79;
        data[219] = 125;
        data[220] = 60;
        data[221] = 80;
        data[222] = -26;
        data[223] = -9;
        data[224] = 30;
        data[225] = -52;
        data[226] = 76;
        data[227] = 28;
        data[228] = 29;
        data[229] = 116;
        data[230] = 53;
        data[231] = 41;
        data[232] = -95;
        data[233] = 109;
        data[234] = 106;
        data[235] = -97;
        data[236] = -45;
        data[237] = -5;
        data[238] = -69;
        data[239] = 77;
        data[240] = -63;
        data[241] = -127;
        data[242] = 66;
        data[243] = 62;
        data[244] = 86;
        data[245] = 2;
        data[246] = 117;
        data[247] = 73;
        data[248] = 104;
        data[249] = 91;
        data[250] = 119;
        data[251] = 66;
        data[252] = 50;
        data[253] = 85;
        data[254] = 121;
        data[255] = -34;
        data[256] = -45;
        data[257] = -13;
        data[258] = -62;
        data[259] = -19;
        data[260] = 93;
        data[261] = -81;
        data[262] = 31;
        data[263] = -25;
        data[264] = -28;
        data[265] = 91;
        data[266] = 115;
        data[267] = 80;
        data[268] = -79;
        data[269] = 70;
        data[270] = 74;
        data[271] = 45;
        data[272] = -106;
        data[273] = -74;
        data[274] = -36;
        data[275] = 81;
        data[276] = -25;
        data[277] = 88;
        data[278] = 101;
        data[279] = -36;
        data[280] = 29;
        data[281] = -106;
        data[282] = 46;
        data[283] = -51;
        data[284] = 38;
        data[285] = -97;
        data[286] = 24;
        data[287] = 48;
        data[288] = -72;
        data[289] = -128;
        data[290] = 14;
        data[291] = 7;
        data[292] = 58;
        data[293] = -43;
        data[294] = 120;
        data[295] = -54;
        data[296] = -85;
        data[297] = -4;
        data[298] = 83;
        data[299] = 40;
        data[300] = 80;
        data[301] = -113;
        data[302] = 86;
        data[303] = 88;
        data[304] = -71;
        data[305] = 83;
        data[306] = 17;
        data[307] = 44;
        data[308] = 54;
        data[309] = 95;
        data[310] = -99;
        data[311] = 124;
        data[312] = -91;
        data[313] = -96;
        data[314] = -87;
        data[315] = -68;
        data[316] = 74;
        data[317] = 36;
        data[318] = -119;
        data[319] = -38;
        data[320] = 85;
        data[321] = -79;
        data[322] = -70;
        data[323] = 9;
        data[324] = -83;
        data[325] = 2;
        data[326] = 54;
        data[327] = 3;
        data[328] = 94;
        data[329] = -69;
        data[330] = 76;
        data[331] = 17;
        data[332] = -121;
        data[333] = 89;
        data[334] = 82;
        data[335] = 62;
        data[336] = -4;
        data[337] = 102;
        data[338] = 5;
        data[339] = 63;
        data[340] = -90;
        data[341] = 114;
        data[342] = -108;
        data[343] = 0;
        data[344] = 122;
        data[345] = -12;
        data[346] = 40;
        data[347] = -21;
        data[348] = -26;
        data[349] = 90;
        data[350] = 94;
        data[351] = 51;
        data[352] = 75;
        data[353] = 55;
        data[354] = -97;
        data[355] = -110;
        data[356] = -32;
        data[357] = 126;
        data[358] = -49;
        data[359] = 115;
        data[360] = 95;
        data[361] = -117;
        data[362] = -105;
        data[363] = -125;
        data[364] = -61;
        data[365] = -99;
        data[366] = 16;
        data[367] = 124;
        data[368] = -114;
        data[369] = 1;
        data[370] = -39;
        data[371] = 76;
        data[372] = 28;
        data[373] = 64;
        data[374] = 102;
        data[375] = -43;
        data[376] = -56;
        data[377] = 42;
        data[378] = 102;
        data[379] = -66;
        data[380] = -39;
        data[381] = 27;
        data[382] = -46;
        data[383] = 26;
        data[384] = 125;
        data[385] = -90;
        data[386] = -101;
        data[387] = 96;
        data[388] = -47;
        data[389] = 73;
        data[390] = -53;
        data[391] = -16;
        data[392] = 88;
        data[393] = -11;
        data[394] = 20;
        data[395] = -87;
        data[396] = -53;
        data[397] = 96;
        data[398] = -92;
        data[399] = -3;
        data[400] = 19;
        data[401] = 97;
        data[402] = -32;
        data[403] = 78;
        data[404] = 123;
        data[405] = -106;
        data[406] = -15;
        data[407] = -19;
        data[408] = 45;
        data[409] = -114;
        data[410] = -2;
        data[411] = 53;
        data[412] = 55;
        data[413] = -117;
        data[414] = 97;
        data[415] = 52;
        data[416] = 119;
        data[417] = 122;
        data[418] = -126;
        data[419] = 43;
        data[420] = -117;
        data[421] = 121;
        data[422] = -127;
        data[423] = 12;
        data[424] = 111;
        data[425] = 28;
        data[426] = -109;
        data[427] = 76;
        data[428] = 95;
        data[429] = -25;
        data[430] = 127;
        data[431] = -81;
        data[432] = -128;
        data[433] = 28;
        data[434] = -36;
        data[435] = -122;
        data[436] = 83;
        data[437] = -116;
        data[438] = 119;
        data[439] = 24;
        data[440] = -121;
        data[441] = 42;
        data[442] = 42;
        data[443] = 41;
        data[444] = -91;
        data[445] = 108;
        data[446] = 1;
        data[447] = -110;
        data[448] = -56;
        data[449] = -73;
        data[450] = 116;
        data[451] = -115;
        data[452] = 94;
        data[453] = 32;
        data[454] = -21;
        data[455] = -4;
        data[456] = 60;
        data[457] = -60;
        data[458] = 30;
        data[459] = -75;
        data[460] = 59;
        data[461] = -104;
        data[462] = -38;
        data[463] = 18;
        data[464] = -89;
        data[465] = -16;
        data[466] = 37;
        data[467] = 71;
        data[468] = -111;
        data[469] = -21;
        data[470] = 12;
        data[471] = 114;
        data[472] = 5;
        data[473] = -125;
        data[474] = 11;
        data[475] = 41;
        data[476] = -79;
        data[477] = -67;
        data[478] = -34;
        data[479] = -21;
        data[480] = -5;
        data[481] = -66;
        data[482] = 105;
        data[483] = 16;
        data[484] = -127;
        data[485] = -75;
        data[486] = 6;
        data[487] = 51;
        data[488] = 15;
        data[489] = -7;
        data[490] = -124;
        data[491] = -77;
        data[492] = 19;
        data[493] = 76;
        data[494] = -85;
        data[495] = -50;
        data[496] = 69;
        data[497] = -73;
        data[498] = -30;
        data[499] = 90;
        data[500] = 68;
        data[501] = -40;
        data[502] = 59;
        data[503] = 22;
        data[504] = 6;
        data[505] = 56;
        data[506] = -77;
        data[507] = -65;
        data[508] = -19;
        data[509] = 108;
        data[510] = 107;
        data[511] = -125;
        data[512] = -57;
        data[513] = -84;
        data[514] = -54;
        data[515] = -9;
        data[516] = -2;
        data[517] = 51;
        data[518] = -9;
        data[519] = -105;
        data[520] = -19;
        data[521] = -10;
        data[522] = 99;
        data[523] = -113;
        data[524] = -51;
        data[525] = -74;
        data[526] = -8;
        data[527] = -119;
        data[528] = -93;
        data[529] = -115;
        data[530] = -46;
        data[531] = 78;
        data[532] = 85;
        data[533] = -48;
        data[534] = -79;
        data[535] = 116;
        data[536] = 45;
        data[537] = 104;
        data[538] = 36;
        data[539] = -22;
        data[540] = 10;
        data[541] = 92;
        data[542] = 101;
        data[543] = -35;
        data[544] = 69;
        data[545] = 17;
        data[546] = -30;
        data[547] = -81;
        data[548] = -62;
        data[549] = -47;
        data[550] = 58;
        data[551] = 18;
        data[552] = -19;
        data[553] = 59;
        data[554] = 121;
        data[555] = 107;
        data[556] = 36;
        data[557] = 116;
        data[558] = 66;
        data[559] = 7;
        data[560] = 65;
        data[561] = -47;
        data[562] = 100;
        data[563] = 103;
        data[564] = 76;
        data[565] = 73;
        data[566] = -57;
        data[567] = 99;
        data[568] = 37;
        data[569] = -70;
        data[570] = -1;
        data[571] = -14;
        data[572] = -33;
        data[573] = -59;
        data[574] = 74;
        data[575] = -94;
        data[576] = -84;
        data[577] = 38;
        data[578] = -14;
        data[579] = 27;
        data[580] = -16;
        data[581] = -110;
        data[582] = -110;
        data[583] = 118;
        data[584] = -70;
        data[585] = -67;
        data[586] = 61;
        data[587] = 126;
        data[588] = -110;
        data[589] = -4;
        data[590] = 37;
        data[591] = 13;
        data[592] = 68;
        data[593] = -79;
        data[594] = -35;
        data[595] = -12;
        data[596] = -126;
        data[597] = 94;
        data[598] = 109;
        data[599] = -111;
        data[600] = -8;
        data[601] = -15;
        data[602] = 105;
        data[603] = -47;
        data[604] = -57;
        data[605] = -88;
        data[606] = 41;
        data[607] = -16;
        data[608] = 52;
        data[609] = 48;
        data[610] = -47;
        data[611] = 56;
        data[612] = -29;
        data[613] = 15;
        data[614] = -85;
        data[615] = -23;
        data[616] = 102;
        data[617] = -115;
        data[618] = -29;
        data[619] = -27;
        data[620] = -38;
        data[621] = -102;
        data[622] = -58;
        data[623] = -15;
        data[624] = -6;
        data[625] = -44;
        data[626] = 25;
        data[627] = 74;
        data[628] = 1;
        data[629] = -45;
        data[630] = -13;
        data[631] = -30;
        data[632] = 62;
        data[633] = -61;
        data[634] = 69;
        data[635] = -118;
        data[636] = -116;
        data[637] = -45;
        data[638] = 17;
        data[639] = -116;
        data[640] = 47;
        data[641] = -34;
        data[642] = -101;
        data[643] = 55;
        data[644] = -90;
        data[645] = -107;
        data[646] = -65;
        data[647] = -5;
        data[648] = -36;
        data[649] = -54;
        data[650] = 76;
        data[651] = -98;
        data[652] = 48;
        data[653] = 75;
        data[654] = 18;
        data[655] = 70;
        data[656] = -124;
        data[657] = 51;
        data[658] = 91;
        data[659] = -22;
        data[660] = 28;
        data[661] = 37;
        data[662] = 112;
        data[663] = 14;
        data[664] = -108;
        data[665] = -6;
        data[666] = 45;
        data[667] = 10;
        data[668] = 30;
        data[669] = 94;
        data[670] = 109;
        data[671] = -28;
        data[672] = 70;
        data[673] = -111;
        data[674] = 75;
        data[675] = -106;
        data[676] = 25;
        data[677] = -125;
        data[678] = -75;
        data[679] = 92;
        data[680] = -118;
        data[681] = -119;
        data[682] = -49;
        data[683] = 28;
        data[684] = -88;
        data[685] = 5;
        data[686] = 55;
        data[687] = 0;
        data[688] = 23;
        data[689] = 42;
        data[690] = -34;
        data[691] = 32;
        data[692] = 3;
        data[693] = -54;
        data[694] = -72;
        data[695] = -75;
        data[696] = 125;
        data[697] = 30;
        data[698] = -5;
        data[699] = 47;
        data[700] = -39;
        data[701] = -38;
        data[702] = -28;
        data[703] = 0;
        data[704] = 30;
        data[705] = 111;
        data[706] = 108;
        data[707] = 96;
        data[708] = -50;
        data[709] = 19;
        data[710] = 48;
        data[711] = 18;
        data[712] = -74;
        data[713] = 76;
        data[714] = -96;
        data[715] = -4;
        data[716] = -89;
        data[717] = 82;
        data[718] = -2;
        data[719] = 85;
        data[720] = 40;
        data[721] = -24;
        data[722] = -1;
        data[723] = -80;
        data[724] = -103;
        data[725] = 16;
        data[726] = 77;
        data[727] = 40;
        data[728] = 30;
        data[729] = -25;
        data[730] = 20;
        data[731] = 41;
        data[732] = 113;
        data[733] = -28;
        data[734] = 0;
        data[735] = -30;
        data[736] = 105;
        data[737] = -17;
        data[738] = 62;
        data[739] = 89;
        data[740] = -50;
        data[741] = 83;
        data[742] = 40;
        data[743] = -69;
        data[744] = -46;
        data[745] = -85;
        data[746] = -125;
        data[747] = -19;
        data[748] = 119;
        data[749] = -47;
        data[750] = -12;
        data[751] = -126;
        data[752] = -108;
        data[753] = 17;
        data[754] = -87;
        data[755] = -24;
        data[756] = -48;
        data[757] = -59;
        data[758] = 37;
        data[759] = -35;
        data[760] = 82;
        data[761] = -54;
        data[762] = 124;
        data[763] = 97;
        data[764] = -56;
        data[765] = -71;
        data[766] = 14;
        data[767] = 106;
        data[768] = -76;
        data[769] = 55;
        data[770] = 101;
        data[771] = 92;
        data[772] = -17;
        data[773] = -36;
        data[774] = 27;
        data[775] = -69;
        data[776] = -80;
        data[777] = -33;
        data[778] = 50;
        data[779] = -115;
        data[780] = 90;
        data[781] = -68;
        data[782] = -46;
        data[783] = -34;
        data[784] = 110;
        data[785] = 7;
        data[786] = -80;
        data[787] = -22;
        data[788] = 74;
        data[789] = -10;
        data[790] = 28;
        data[791] = 55;
        data[792] = 51;
        data[793] = 19;
        data[794] = -96;
        data[795] = -97;
        data[796] = -13;
        data[797] = -46;
        data[798] = -50;
        data[799] = 123;
        data[800] = -58;
        data[801] = 62;
        data[802] = -16;
        data[803] = -78;
        data[804] = 69;
        data[805] = 40;
        data[806] = 62;
        data[807] = -54;
        data[808] = -9;
        data[809] = -80;
        data[810] = 3;
        data[811] = -49;
        data[812] = 28;
        data[813] = 17;
        data[814] = -65;
        data[815] = 32;
        data[816] = 16;
        data[817] = 121;
        data[818] = -72;
        data[819] = -21;
        data[820] = 80;
        data[821] = 27;
        data[822] = -1;
        data[823] = -23;
        data[824] = 118;
        data[825] = 73;
        data[826] = -108;
        data[827] = 88;
        data[828] = -79;
        data[829] = -45;
        data[830] = 60;
        data[831] = 84;
        data[832] = -124;
        data[833] = 4;
        data[834] = 10;
        data[835] = 51;
        data[836] = 44;
        data[837] = 20;
        data[838] = 5;
        data[839] = 65;
        data[840] = 19;
        data[841] = -73;
        data[842] = -11;
        data[843] = -45;
        data[844] = 84;
        data[845] = 17;
        data[846] = 78;
        data[847] = -53;
        data[848] = 107;
        data[849] = -94;
        data[850] = 46;
        data[851] = 76;
        data[852] = -116;
        data[853] = -30;
        data[854] = -70;
        data[855] = 79;
        data[856] = -1;
        data[857] = -73;
        data[858] = 79;
        data[859] = -109;
        data[860] = -77;
        data[861] = -101;
        data[862] = 47;
        data[863] = -39;
        data[864] = -12;
        data[865] = 14;
        data[866] = -74;
        data[867] = 8;
        data[868] = 17;
        data[869] = -43;
        data[870] = 110;
        data[871] = 30;
        data[872] = 61;
        data[873] = -124;
        data[874] = 54;
        data[875] = 49;
        data[876] = -4;
        data[877] = 33;
        data[878] = 97;
        data[879] = 27;
        data[880] = 65;
        data[881] = -27;
        data[882] = -119;
        data[883] = 17;
        data[884] = -111;
        data[885] = -94;
        data[886] = 123;
        data[887] = 6;
        data[888] = 81;
        data[889] = -122;
        data[890] = -84;
        data[891] = 23;
        data[892] = 36;
        data[893] = 119;
        data[894] = 67;
        data[895] = 65;
        data[896] = 115;
        data[897] = 56;
        data[898] = -23;
        data[899] = 23;
        data[900] = -48;
        data[901] = 96;
        data[902] = 107;
        data[903] = 67;
        data[904] = 113;
        data[905] = -67;
        data[906] = 92;
        data[907] = -26;
        data[908] = -67;
        data[909] = -35;
        data[910] = -47;
        data[911] = 53;
        data[912] = -112;
        data[913] = 29;
        data[914] = -72;
        data[915] = -75;
        data[916] = -126;
        data[917] = 58;
        data[918] = 64;
        data[919] = -3;
        data[920] = 99;
        data[921] = -39;
        data[922] = -70;
        data[923] = 51;
        data[924] = 109;
        data[925] = 113;
        data[926] = -68;
        data[927] = 0;
        data[928] = -57;
        data[929] = 68;
        data[930] = 43;
        data[931] = -15;
        data[932] = 88;
        data[933] = 15;
        data[934] = -7;
        data[935] = -32;
        data[936] = 34;
        data[937] = -41;
        data[938] = -120;
        data[939] = 82;
        data[940] = -76;
        data[941] = -61;
        data[942] = 9;
        data[943] = -20;
        data[944] = 77;
        data[945] = -126;
        data[946] = 120;
        data[947] = -95;
        data[948] = -19;
        data[949] = -117;
        data[950] = 86;
        data[951] = 47;
        data[952] = -44;
        data[953] = -66;
        data[954] = -104;
        data[955] = -75;
        data[956] = 53;
        data[957] = 55;
        data[958] = 120;
        data[959] = 101;
        data[960] = 83;
        data[961] = 22;
        data[962] = 73;
        data[963] = 62;
        data[964] = -124;
        data[965] = -82;
        data[966] = 34;
        data[967] = 97;
        data[968] = 29;
        data[969] = -36;
        data[970] = -110;
        data[971] = 59;
        data[972] = 3;
        data[973] = -26;
        data[974] = 41;
        data[975] = 69;
        data[976] = 18;
        data[977] = 123;
        data[978] = 8;
        data[979] = 18;
        data[980] = -44;
        data[981] = -17;
        data[982] = 92;
        data[983] = 45;
        data[984] = -1;
        data[985] = 47;
        data[986] = -102;
        data[987] = 17;
        data[988] = 5;
        data[989] = 32;
        data[990] = 123;
        data[991] = -4;
        data[992] = -80;
        data[993] = -47;
        data[994] = 85;
        data[995] = -111;
        data[996] = -51;
        data[997] = -3;
        data[998] = 108;
        data[999] = 65;
        data[1000] = -43;
        data[1001] = -88;
        data[1002] = -15;
        data[1003] = -96;
        data[1004] = 80;
        data[1005] = -49;
        data[1006] = 96;
        data[1007] = 95;
        data[1008] = 56;
        data[1009] = -94;
        data[1010] = -128;
        data[1011] = 14;
        data[1012] = -88;
        data[1013] = 89;
        data[1014] = 17;
        data[1015] = 51;
        data[1016] = 59;
        data[1017] = -99;
        data[1018] = 77;
        data[1019] = -125;
        data[1020] = -44;
        data[1021] = -52;
        data[1022] = -98;
        data[1023] = 127;
        data[1024] = 76;
        data[1025] = 90;
        data[1026] = 111;
        data[1027] = 51;
        data[1028] = 72;
        data[1029] = 93;
        data[1030] = -72;
        data[1031] = -54;
        data[1032] = 89;
        data[1033] = 34;
        data[1034] = 51;
        data[1035] = -58;
        data[1036] = 55;
        data[1037] = -114;
        data[1038] = -55;
        data[1039] = 75;
        data[1040] = -33;
        data[1041] = 12;
        data[1042] = 1;
        data[1043] = 87;
        data[1044] = -30;
        data[1045] = -11;
        data[1046] = -84;
        data[1047] = -101;
        data[1048] = 26;
        data[1049] = 3;
        data[1050] = 55;
        data[1051] = 56;
        data[1052] = 103;
        data[1053] = -67;
        data[1054] = -92;
        data[1055] = 100;
        data[1056] = 44;
        data[1057] = -78;
        data[1058] = 118;
        data[1059] = 2;
        data[1060] = 63;
        data[1061] = 90;
        data[1062] = -99;
        data[1063] = 98;
        data[1064] = 18;
        data[1065] = -31;
        data[1066] = 14;
        data[1067] = -52;
        data[1068] = -88;
        data[1069] = 6;
        data[1070] = 88;
        data[1071] = 126;
        data[1072] = 86;
        data[1073] = 33;
        data[1074] = 16;
        data[1075] = 83;
        data[1076] = -66;
        data[1077] = 115;
        data[1078] = 70;
        data[1079] = -97;
        data[1080] = -117;
        data[1081] = -46;
        data[1082] = -114;
        data[1083] = -89;
        data[1084] = -128;
        data[1085] = -67;
        data[1086] = -36;
        data[1087] = 35;
        data[1088] = 77;
        data[1089] = -31;
        data[1090] = 99;
        data[1091] = -4;
        data[1092] = 29;
        data[1093] = -24;
        data[1094] = -71;
        data[1095] = -115;
        data[1096] = -51;
        data[1097] = -48;
        data[1098] = 76;
        data[1099] = -77;
        data[1100] = -41;
        data[1101] = 20;
        data[1102] = -64;
        data[1103] = 55;
        data[1104] = -51;
        data[1105] = -5;
        data[1106] = 81;
        data[1107] = 102;
        data[1108] = -13;
        data[1109] = -95;
        data[1110] = 101;
        data[1111] = 116;
        data[1112] = 91;
        data[1113] = 121;
        data[1114] = 93;
        data[1115] = 66;
        data[1116] = 86;
        data[1117] = -93;
        data[1118] = -7;
        data[1119] = 95;
        data[1120] = 88;
        data[1121] = 31;
        data[1122] = 24;
        data[1123] = -95;
        data[1124] = -44;
        data[1125] = -114;
        data[1126] = 106;
        data[1127] = 101;
        data[1128] = 117;
        data[1129] = -20;
        data[1130] = -22;
        data[1131] = -22;
        data[1132] = 116;
        data[1133] = 2;
        data[1134] = -113;
        data[1135] = -111;
        data[1136] = -38;
        data[1137] = 116;
        data[1138] = -65;
        data[1139] = 10;
        data[1140] = -33;
        data[1141] = -46;
        data[1142] = -48;
        data[1143] = 78;
        data[1144] = 87;
        data[1145] = -97;
        data[1146] = 52;
        data[1147] = 67;
        data[1148] = -60;
        data[1149] = -32;
        data[1150] = -80;
        data[1151] = -63;
        data[1152] = 118;
        data[1153] = 94;
        data[1154] = 52;
        data[1155] = -55;
        data[1156] = 106;
        data[1157] = 19;
        data[1158] = -63;
        data[1159] = -82;
        data[1160] = -48;
        data[1161] = -41;
        data[1162] = -62;
        data[1163] = -78;
        data[1164] = -16;
        data[1165] = 96;
        data[1166] = -90;
        data[1167] = 65;
        data[1168] = -75;
        data[1169] = 24;
        data[1170] = -24;
        data[1171] = -32;
        data[1172] = 76;
        data[1173] = -55;
        data[1174] = -96;
        data[1175] = 46;
        data[1176] = -44;
        data[1177] = 36;
        data[1178] = -20;
        data[1179] = -93;
        data[1180] = 112;
        data[1181] = -112;
        data[1182] = -104;
        data[1183] = 90;
        data[1184] = -90;
        data[1185] = 24;
        data[1186] = 38;
        data[1187] = 39;
        data[1188] = -71;
        data[1189] = -106;
        data[1190] = 30;
        data[1191] = -19;
        data[1192] = 58;
        data[1193] = 105;
        data[1194] = -114;
        data[1195] = -111;
        data[1196] = 111;
        data[1197] = -41;
        data[1198] = 40;
        data[1199] = 99;
        data[1200] = 55;
        data[1201] = -27;
        data[1202] = 18;
        data[1203] = 98;
        data[1204] = -11;
        data[1205] = 40;
        data[1206] = -77;
        data[1207] = -77;
        data[1208] = 23;
        data[1209] = 103;
        data[1210] = 44;
        data[1211] = -46;
        data[1212] = -6;
        data[1213] = 39;
        data[1214] = 64;
        data[1215] = 26;
        data[1216] = -87;
        data[1217] = 72;
        data[1218] = -7;
        data[1219] = -14;
        data[1220] = 75;
        data[1221] = 24;
        data[1222] = 102;
        data[1223] = -50;
        data[1224] = -116;
        data[1225] = -46;
        data[1226] = 118;
        data[1227] = -35;
        data[1228] = 43;
        data[1229] = 95;
        data[1230] = -88;
        data[1231] = 46;
        data[1232] = -82;
        data[1233] = -9;
        data[1234] = 28;
        data[1235] = -4;
        data[1236] = -117;
        data[1237] = -17;
        data[1238] = 39;
        data[1239] = 3;
        data[1240] = -8;
        data[1241] = -29;
        data[1242] = 22;
        data[1243] = 47;
        data[1244] = 127;
        data[1245] = 16;
        data[1246] = 12;
        data[1247] = 122;
        data[1248] = -7;
        data[1249] = -33;
        data[1250] = -92;
        data[1251] = -100;
        data[1252] = -96;
        data[1253] = -1;
        data[1254] = 46;
        data[1255] = 73;
        data[1256] = -18;
        data[1257] = 13;
        data[1258] = 94;
        data[1259] = 45;
        data[1260] = -50;
        data[1261] = 101;
        data[1262] = -79;
        data[1263] = -83;
        data[1264] = 75;
        data[1265] = -12;
        data[1266] = -36;
        data[1267] = 91;
        data[1268] = -31;
        data[1269] = 9;
        data[1270] = 43;
        data[1271] = -48;
        data[1272] = -91;
        data[1273] = -34;
        data[1274] = -91;
        data[1275] = -25;
        data[1276] = 101;
        data[1277] = 30;
        data[1278] = -26;
        data[1279] = 55;
        data[1280] = 55;
        data[1281] = -25;
        data[1282] = 9;
        data[1283] = -7;
        data[1284] = -7;
        data[1285] = -37;
        data[1286] = 54;
        data[1287] = 27;
        data[1288] = 40;
        data[1289] = -75;
        data[1290] = -66;
        data[1291] = -72;
        data[1292] = 89;
        data[1293] = 9;
        data[1294] = -10;
        data[1295] = 1;
        data[1296] = -46;
        data[1297] = 97;
        data[1298] = -28;
        data[1299] = -16;
        data[1300] = 86;
        data[1301] = -88;
        data[1302] = 102;
        data[1303] = 58;
        data[1304] = -29;
        data[1305] = 67;
        data[1306] = 82;
        data[1307] = -71;
        data[1308] = 42;
        data[1309] = -21;
        data[1310] = -10;
        data[1311] = -9;
        data[1312] = -64;
        data[1313] = 34;
        data[1314] = -19;
        data[1315] = -74;
        data[1316] = -78;
        data[1317] = -77;
        data[1318] = -27;
        data[1319] = -63;
        data[1320] = 80;
        data[1321] = 113;
        data[1322] = -97;
        data[1323] = 53;
        data[1324] = -127;
        data[1325] = 91;
        data[1326] = 26;
        data[1327] = -88;
        data[1328] = 113;
        data[1329] = 28;
        data[1330] = -17;
        data[1331] = -63;
        data[1332] = 18;
        data[1333] = -44;
        data[1334] = -27;
        data[1335] = 66;
        data[1336] = 81;
        data[1337] = -24;
        data[1338] = -13;
        data[1339] = 68;
        data[1340] = 125;
        data[1341] = -35;
        data[1342] = 5;
        data[1343] = -128;
        data[1344] = 1;
        data[1345] = 96;
        data[1346] = -113;
        data[1347] = 47;
        data[1348] = -16;
        data[1349] = 42;
        data[1350] = 79;
        data[1351] = -6;
        data[1352] = -128;
        data[1353] = 12;
        data[1354] = -73;
        data[1355] = -119;
        data[1356] = 4;
        data[1357] = -120;
        data[1358] = -17;
        data[1359] = -15;
        data[1360] = 25;
        data[1361] = 115;
        data[1362] = -27;
        data[1363] = 68;
        data[1364] = 8;
        data[1365] = 92;
        data[1366] = -40;
        data[1367] = -23;
        data[1368] = -93;
        data[1369] = -96;
        data[1370] = -104;
        data[1371] = -45;
        data[1372] = -14;
        data[1373] = 102;
        data[1374] = 24;
        data[1375] = -82;
        data[1376] = -11;
        data[1377] = 124;
        data[1378] = -10;
        data[1379] = 2;
        data[1380] = 11;
        data[1381] = -41;
        data[1382] = -25;
        data[1383] = -44;
        data[1384] = 120;
        data[1385] = 27;
        data[1386] = 18;
        data[1387] = 31;
        data[1388] = 1;
        data[1389] = -60;
        data[1390] = 121;
        data[1391] = 118;
        data[1392] = 1;
        data[1393] = 83;
        data[1394] = -56;
        data[1395] = 1;
        data[1396] = 90;
        data[1397] = 40;
        data[1398] = 40;
        data[1399] = -80;
        data[1400] = -99;
        data[1401] = 56;
        data[1402] = 121;
        data[1403] = -48;
        data[1404] = 88;
        data[1405] = -76;
        data[1406] = 93;
        data[1407] = -80;
        data[1408] = -18;
        data[1409] = 43;
        data[1410] = -10;
        data[1411] = 99;
        data[1412] = 87;
        data[1413] = 38;
        data[1414] = 31;
        data[1415] = 5;
        data[1416] = -68;
        data[1417] = -116;
        data[1418] = -91;
        data[1419] = 7;
        data[1420] = 90;
        data[1421] = 44;
        data[1422] = -51;
        data[1423] = 71;
        data[1424] = -56;
        data[1425] = -104;
        data[1426] = 56;
        data[1427] = -51;
        data[1428] = -71;
        data[1429] = -26;
        data[1430] = -87;
        data[1431] = -5;
        data[1432] = 124;
        data[1433] = -104;
        data[1434] = 53;
        data[1435] = 11;
        data[1436] = 75;
        data[1437] = -12;
        data[1438] = -26;
        data[1439] = -13;
        data[1440] = -102;
        data[1441] = 22;
        data[1442] = 1;
        data[1443] = -49;
        data[1444] = -69;
        data[1445] = 49;
        data[1446] = -50;
        data[1447] = 102;
        data[1448] = -66;
        data[1449] = -65;
        data[1450] = -85;
        data[1451] = -18;
        data[1452] = 98;
        data[1453] = -77;
        data[1454] = -99;
        data[1455] = 19;
        data[1456] = -122;
        data[1457] = -34;
        data[1458] = 42;
        data[1459] = 82;
        data[1460] = -68;
        data[1461] = -91;
        data[1462] = -102;
        data[1463] = 30;
        data[1464] = 108;
        data[1465] = 121;
        data[1466] = -111;
        data[1467] = 83;
        data[1468] = 37;
        data[1469] = 110;
        data[1470] = 100;
        data[1471] = 25;
        data[1472] = 100;
        data[1473] = 27;
        data[1474] = -7;
        data[1475] = -15;
        data[1476] = 110;
        data[1477] = -87;
        data[1478] = -107;
        data[1479] = 40;
        data[1480] = 70;
        data[1481] = 20;
        data[1482] = 8;
        data[1483] = -115;
        data[1484] = 29;
        data[1485] = -56;
        data[1486] = -22;
        data[1487] = 86;
        data[1488] = 56;
        data[1489] = 111;
        data[1490] = 24;
        data[1491] = -60;
        data[1492] = -118;
        data[1493] = -27;
        data[1494] = -2;
        data[1495] = 112;
        data[1496] = -117;
        data[1497] = 43;
        data[1498] = -14;
        data[1499] = -65;
        data[1500] = 28;
        data[1501] = 35;
        data[1502] = -89;
        data[1503] = 68;
        data[1504] = -88;
        data[1505] = -59;
        data[1506] = 55;
        data[1507] = 78;
        data[1508] = 2;
        data[1509] = -114;
        data[1510] = -122;
        data[1511] = 105;
        data[1512] = -120;
        data[1513] = 30;
        data[1514] = 78;
        data[1515] = -29;
        data[1516] = 45;
        data[1517] = -115;
        data[1518] = -43;
        data[1519] = 43;
        data[1520] = 35;
        data[1521] = -101;
        data[1522] = -74;
        data[1523] = -38;
        data[1524] = 48;
        data[1525] = -3;
        data[1526] = 13;
        data[1527] = -65;
        data[1528] = -59;
        data[1529] = -15;
        data[1530] = 6;
        data[1531] = 14;
        data[1532] = -15;
        data[1533] = 62;
        data[1534] = 1;
        data[1535] = 22;
        data[1536] = 96;
        data[1537] = -54;
        data[1538] = -68;
        data[1539] = -2;
        data[1540] = -118;
        data[1541] = -93;
        data[1542] = 61;
        data[1543] = 47;
        data[1544] = -123;
        data[1545] = 83;
        data[1546] = 38;
        data[1547] = 24;
        data[1548] = -75;
        data[1549] = -102;
        data[1550] = -59;
        data[1551] = 4;
        data[1552] = 32;
        data[1553] = 17;
        data[1554] = -83;
        data[1555] = 20;
        data[1556] = 29;
        data[1557] = 0;
        data[1558] = 35;
        data[1559] = 58;
        data[1560] = 51;
        data[1561] = 121;
        data[1562] = -13;
        data[1563] = -73;
        data[1564] = -46;
        data[1565] = 112;
        data[1566] = -127;
        data[1567] = -57;
        data[1568] = -42;
        data[1569] = 18;
        data[1570] = -13;
        data[1571] = -74;
        data[1572] = -75;
        data[1573] = -97;
        data[1574] = -59;
        data[1575] = -75;
        data[1576] = -20;
        data[1577] = -61;
        data[1578] = -74;
        data[1579] = -33;
        data[1580] = 10;
        data[1581] = -19;
        data[1582] = 4;
        data[1583] = -28;
        data[1584] = 92;
        data[1585] = 77;
        data[1586] = 0;
        data[1587] = 84;
        data[1588] = 80;
        data[1589] = 77;
        data[1590] = 6;
        data[1591] = -40;
        data[1592] = 37;
        data[1593] = 74;
        data[1594] = -58;
        data[1595] = 78;
        data[1596] = 65;
        data[1597] = -95;
        data[1598] = -35;
        data[1599] = -47;
        data[1600] = -55;
        data[1601] = 121;
        data[1602] = -40;
        data[1603] = 42;
        data[1604] = -76;
        data[1605] = 0;
        data[1606] = -89;
        data[1607] = 104;
        data[1608] = -65;
        data[1609] = -74;
        data[1610] = -113;
        data[1611] = 75;
        data[1612] = 22;
        data[1613] = -19;
        data[1614] = 71;
        data[1615] = -101;
        data[1616] = -84;
        data[1617] = -97;
        data[1618] = 104;
        data[1619] = -82;
        data[1620] = 14;
        data[1621] = -43;
        data[1622] = -10;
        data[1623] = -71;
        data[1624] = -99;
        data[1625] = 38;
        data[1626] = 49;
        data[1627] = 34;
        data[1628] = -38;
        data[1629] = 17;
        data[1630] = -22;
        data[1631] = 49;
        data[1632] = 118;
        data[1633] = -54;
        data[1634] = 70;
        data[1635] = -88;
        data[1636] = 19;
        data[1637] = 85;
        data[1638] = 113;
        data[1639] = 51;
        data[1640] = -34;
        data[1641] = -118;
        data[1642] = -70;
        data[1643] = 1;
        data[1644] = -96;
        data[1645] = 19;
        data[1646] = 122;
        data[1647] = -89;
        data[1648] = -11;
        data[1649] = -128;
        data[1650] = 18;
        data[1651] = -40;
        data[1652] = 83;
        data[1653] = 47;
        data[1654] = 19;
        data[1655] = 53;
        data[1656] = -102;
        data[1657] = -52;
        data[1658] = -118;
        data[1659] = -60;
        data[1660] = 2;
        data[1661] = 58;
        data[1662] = -49;
        data[1663] = -55;
        data[1664] = -81;
        data[1665] = 37;
        data[1666] = -9;
        data[1667] = -101;
        data[1668] = 104;
        data[1669] = 24;
        // This is the last entry. Its index, 1670, is the array length minus one; any later index
        // would throw during class initialization.
        data[1670] = -22;
    }

    public void keyPressed(int keyCode) {
        // Digits 1, 3, 7 and 9 set two direction bits at once, so keyReleased on a diagonal also
        // clears a direction still held by another key.
        int mask = keyToMask(keyCode);
        this.heldKeys |= mask;
    }

    public void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        // Only the most recent release is kept; earlier ones are overwritten.
        releasedKeys = mask;
        this.heldKeys &= ~mask;
    }

    private int keyToMask(int keyCode) {
        switch (keyCode) {
        case -6:
            return 0x0100;
        case -7:
            return 0x0200;
        case 48:
            return 0x0020;
        case 49:
            return 0x0005;
        case 50:
            return 0x0001;
        case 51:
            return 0x0009;
        case 52:
            return 0x0004;
        case 53:
            return 0x0010;
        case 54:
            return 0x0008;
        case 55:
            return 0x0006;
        case 56:
            return 0x0002;
        case 57:
            return 0x000A;
        case 42:
            return 0x0040;
        case 35:
            return 0x0080;
        default:
            // Any other key falls back to its MIDP game action: UP, RIGHT, DOWN, LEFT or FIRE.
            switch (getGameAction(keyCode)) {
            case 1:
                return 0x0001;
            case 5:
                return 0x0008;
            case 6:
                return 0x0002;
            case 2:
                return 0x0004;
            case 8:
                return 0x0010;
            default:
                return 0x0000;
            }
        }
    }

    public void showLoadingBox() {
        loadingBoxPending = true;
        repaint();
        // Blocks until the pending paint has finished.
        serviceRepaints();
    }

    public void changeMode(int mode) {
        // Clears held keys so input from the previous mode does not carry into the new one.
        heldKeys = 0;
        releasedKeys = 0;
        modeChanged = true;
        this.mode = (byte) mode;
    }

    public void setSoftKeys(int leftKey, int rightKey) {
        leftSoftKey = leftKey;
        rightSoftKey = rightKey;
    }

    /**
     * Label 4 comes from cell 7 of the second font; other labels from column index*2 of the first
     * font, two cells wide. Both sit 10 pixels below the 240-pixel play area.
     */
    public void drawSoftKeys(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (leftSoftKey != -1) {
            if (leftSoftKey == 4) {
                drawFontChar(g, 1, viewX + 10, viewY + 240 + 10, 7, 0, 2);
            } else {
                drawFontChar(g, 0, viewX + 10, viewY + 240 + 10, leftSoftKey * 2, 0, 2);
            }
        }
        if (rightSoftKey != -1) {
            if (rightSoftKey == 4) {
                drawFontChar(g, 1, viewX + 240 - 40, viewY + 240 + 10, 7, 0, 2);
            } else {
                drawFontChar(g, 0, viewX + 240 - 40, viewY + 240 + 10, rightSoftKey * 2, 0, 2);
            }
        }
    }

    /**
     * Returns null when the image is missing or cannot be decoded.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
        }
        return null;
    }

    public DataInputStream openDataStream(String name) {
        try {
            resourceStream = openResource(getClass(), "/" + name + ".bin");
            return new DataInputStream(resourceStream);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Both references are dropped only after both closes succeed. Exceptions are swallowed.
     */
    public void closeDataStream() {
        try {
            dataReader.close();
            resourceStream.close();
            dataReader = null;
            resourceStream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    public short[] loadShortArray(String filename) {
        dataReader = openDataStream(filename);
        try {
            return readShortArray();
        } catch (Exception e) {
            return null;
        } finally {
            closeDataStream();
        }
    }

    public byte[] readByteArray(int ratio) {
        try {
            // The count byte is unsigned and counts records of ratio bytes each. Example: count 10
            // with ratio 4 reads 40 bytes.
            byte[] result = new byte[(dataReader.readByte() & 0xFF) * ratio];
            dataReader.read(result);
            return result;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    public byte[][] readByteMatrix(int skip) {
        try {
            byte[][] r = new byte[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < r.length; i++) {
                r[i] = new byte[dataReader.readByte() * skip];
                dataReader.read(r[i]);
            }
            return r;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    public short[] readShortArray() {
        try {
            short[] result = new short[dataReader.readShort()];
            for (int i = 0; i < result.length; i++) {
                result[i] = dataReader.readShort();
            }
            return result;
        } catch (Throwable x) {
            throw GameCanvas.rethrow(x);
        }
    }

    /**
     * Hands a reader's failure on unchecked, for the loaders' catch to take.
     */
    static RuntimeException rethrow(Throwable x) {
        if (x instanceof Error) {
            throw (Error) x;
        }
        return x instanceof RuntimeException ? (RuntimeException) x : new RuntimeException(x.toString());
    }

    /**
     * Row lengths here are shorts. On a read failure the rows read so far are returned with the
     * rest null; the result is null if the file does not open.
     */
    public byte[][] loadByteMatrix(String filename) {
        byte[][] d = null;
        dataReader = openDataStream(filename);
        try {
            d = new byte[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < d.length; i++) {
                d[i] = new byte[dataReader.readShort()];
                dataReader.read(d[i]);
            }
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        return d;
    }

    /**
     * Same failure behaviour as loadByteMatrix.
     */
    public short[][] loadShortMatrix(String filename) {
        short[][] d = null;
        dataReader = openDataStream(filename);
        try {
            d = new short[dataReader.readByte() & 0xFF][];
            for (int i = 0; i < d.length; i++) {
                d[i] = readShortArray();
            }
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        return d;
    }

    /**
     * Reads must follow the file layout in this order: records of 4, 3, 1, 4 and 2 bytes. The
     * per-player arrays must already exist; updateLoading step 7 creates them.
     */
    public void loadPlayer(int no) {
        dataReader = openDataStream("player" + no);
        try {
            heroClips[no] = readByteArray(4);
            heroFrames[no] = readByteMatrix(3);
            heroAnims[no] = readByteMatrix(1);
            heroBoxes[no] = readByteArray(4);
            heroAnchors[no] = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadBullet(int no) {
        dataReader = openDataStream("bullet" + no);
        try {
            playerBulletClips[no] = readByteArray(4);
            playerBulletFrames[no] = readByteMatrix(3);
            playerBulletBoxes[no] = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEffects() {
        commonEffectImage = loadImage("effect");
        effectSlots = new short[80];
        dataReader = openDataStream("effect");
        try {
            commonEffectClips = readByteArray(4);
            commonEffectFrames = readByteMatrix(3);
            commonEffectAnims = readByteMatrix(1);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEffect(int no) {
        worldEffectImage = loadImage("effect" + no);
        dataReader = openDataStream("effect" + no);
        try {
            worldEffectClips = readByteArray(4);
            worldEffectFrames = readByteMatrix(3);
            worldEffectAnims = readByteMatrix(1);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadItems() {
        pickupImage = loadImage("item");
        pickupSlots = new short[20];
        dataReader = openDataStream("item");
        try {
            pickupClips = readByteArray(4);
            pickupFrames = readByteMatrix(3);
            pickupBoxes = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemyBullets() {
        enemyBullets = new short[100];
        enemyBulletImage = loadImage("ebullet");
        dataReader = openDataStream("ebullet");
        try {
            enemyBulletClips = readByteArray(4);
            enemyBulletFrames = readByteMatrix(3);
            enemyBulletAnims = readByteMatrix(1);
            enemyBulletBoxes = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemyBullet(int no) {
        worldBulletImage = loadImage("ebullet" + no);
        dataReader = openDataStream("ebullet" + no);
        try {
            worldBulletClips = readByteArray(4);
            worldBulletFrames = readByteMatrix(3);
            worldBulletAnims = readByteMatrix(1);
            worldBulletBoxes = readByteArray(4);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadEnemy(String filename) {
        dataReader = openDataStream(filename);
        try {
            objectClips = readByteArray(4);
            objectFrames = readByteMatrix(3);
            objectAnims = readByteMatrix(1);
            objectBoxes = readByteArray(4);
            objectAnchors = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadBoss(String filename) {
        dataReader = openDataStream(filename);
        try {
            extraObjectClips = readByteArray(4);
            extraObjectFrames = readByteMatrix(3);
            extraObjectAnims = readByteMatrix(1);
            extraObjectBoxes = readByteArray(4);
            extraObjectAnchors = readByteArray(2);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
    }

    public void loadProp(int no) {
        propImage = loadImage("prop" + no);
        dataReader = openDataStream("prop" + no);
        try {
            propClips = readByteArray(4);
            propFrames = readByteMatrix(3);
        } catch (Exception e) {
        } finally {
            closeDataStream();
        }
        // propSlots holds groups of 4 shorts: 7 groups for prop 0 and 2 for prop 2. Other props
        // leave propSlots unchanged.
        if (no == 0) {
            propSlots = new short[] { 228 + 38, 328, 222, 0, 512 + 256, -8 - 8, -8 - 8, 0, 768 + 256, -8 - 8, -8 - 8,
                    0, 768 + 256, -8 - 8, -8 - 8, 0, 1024 + 256, -8 - 8, -8 - 8, 0, 1024 + 256, -8 - 8, -8 - 8, 0,
                    1546, 2476, 216, 0 };
        } else if (no == 2) {
            propSlots = new short[] { 2560, -72, 56, 0, 3328, -72, 56, 0 };
        }
    }

    public int nextRandom(int number0To32768, int limit) {
        // Stateless: the same input always gives the same result. Unlike nextRandomLimit the value
        // is not masked to 15 bits, so results spread over a wider range. Input 0 gives 38 before
        // the modulo. limit must not be zero.
        return (int) (number0To32768 * 214013L + 2531011L >> 16) % limit;
    }

    /**
     * Advances the seed, then keeps bits 16..30, giving 0..32767. Example: seed 0 becomes 2531011,
     * which yields 38, and limit 10 returns 8. limit must be positive.
     */
    public int nextRandomLimit(int limit) {
        randomSeed = randomSeed * 214013L + 2531011L;
        int nextRand = (int) (randomSeed >> 16) & 32767;
        return nextRand % limit;
    }

    /**
     * Index runs 0..24, with 24 steps per turn. The table holds the cosine of 0..90 degrees in 7
     * entries, so sine(0) reads entry 6 and sine(6) reads entry 0. Larger or negative indexes go
     * outside the table.
     */
    public int sine(int index) {
        if (index < 6) {
            return cosineTable[6 - index];
        } else if (index < 12) {
            return cosineTable[index - 6];
        } else if (index < 18) {
            return -cosineTable[18 - index];
        } else {
            return -cosineTable[index - 18];
        }
    }

    /**
     * Same 0..24 index range and table as sine; cosine(24) equals cosine(0).
     */
    public int cosine(int index) {
        if (index < 6) {
            return cosineTable[index];
        } else if (index < 12) {
            return -cosineTable[12 - index];
        } else if (index < 18) {
            return -cosineTable[index - 12];
        } else {
            return cosineTable[24 - index];
        }
    }

    public int absolute(int a) {
        if (a > 0) {
            return a;
        } else {
            return -a;
        }
    }

    /**
     * Rounds to the nearest multiple of 3, which is 45 degrees, then wraps. Example: 4 gives 3 and
     * 23 gives 0. Integer division truncates toward zero, so the rounding holds only for input of
     * -1 or more.
     */
    public byte wrapAngle(int a) {
        return (byte) (((a + 1) / 3 * 3) % 24);
    }

    /**
     * Returns one of 24 direction steps of 15 degrees each. 0..6 means the end point is up and to
     * the right of the start, with y growing downward. The thresholds are tan of 7.5, 22.5, 37.5,
     * 52.5, 67.5 and 82.5 degrees times 1000, so each sector is centred on a multiple of 15
     * degrees. Example: start (0,0) and end (10,-10) give ratio 1000, sector 3.
     */
    public int directionSector(int startX, int startY, int endX, int endY) {
        // slope scaled by 1000; a vertical line counts as the steepest slope
        int ratio = 10000;
        if (startX != endX) {
            ratio = absolute(startY - endY) * 1000 / absolute(endX - startX);
        }
        int sector;
        if (ratio < 132) {
            sector = 0;
        } else if (ratio < 414) {
            sector = 1;
        } else if (ratio < 767) {
            sector = 2;
        } else if (ratio < 1303) {
            sector = 3;
        } else if (ratio < 2414) {
            sector = 4;
        } else if (ratio < 7596) {
            sector = 5;
        } else {
            sector = 6;
        }
        // Folds the first-quadrant sector into the other three. The % 24 maps a flat line to the
        // right onto 0 rather than 24. Identical points fall through to 18.
        if (endX > startX && startY >= endY) {
            return sector;
        } else if (startX >= endX && startY > endY) {
            return 12 - sector;
        } else if (endX > startX && startY < endY) {
            return (24 - sector) % 24;
        } else {
            return 12 + sector;
        }
    }

    /**
     * Returns 1 when stepping upward from a, wrapping past 23, reaches b within half a turn, and
     * -1 otherwise. Example: a=20, b=2 gives 1 (6 steps); a=2, b=20 gives -1. Exactly opposite
     * directions give 1.
     */
    public int compareDirection(int a, int b) {
        if (b == a) {
            return 0;
        }
        if ((b > a && b - a <= 12) || (b < a && a - b >= 12)) {
            return 1;
        }
        return -1;
    }

    /**
     * Boxes with zero width or height never intersect. Touching edges count as overlapping.
     */
    public boolean intersects(int aX0, int aX1, int aY0, int aY1, int bX0, int bX1, int bY0, int bY1) {
        if (aX0 == aX1 || aY0 == aY1 || bX0 == bX1 || bY0 == bY1) {
            return false;
        }
        return (aX0 <= bX1) && (aX1 >= bX0) && (aY0 <= bY1) && (aY1 >= bY0);
    }

    /**
     * Steps up from 224 pixels below cameraY in 8-pixel rows. Stops at the first solid cell
     * whose cell above is not solid. Returns cameraY when none is found.
     */
    public int findGroundY(int x) {
        int y;
        for (y = cameraY + 224; y > cameraY && (!isSolid(x, y) || isSolid(x, y - 8)); y -= 8) {
        }
        return y;
    }

    /**
     * Returns 0, 1 or 2 for an x position. The first and last x of each range count only for some
     * directions, chosen by the sign of cosine(a), unless fully is set.
     */
    public int slopeTypeAt(int x, int a, boolean fully) {
        if ((x >= 576 && x <= 64 * 10) || (x >= 992 && x <= 64 * 16 + 32)
                || (x >= 1440 && x <= 64 * 24) || (x >= 1696 && x <= 64 * 27 + 32)
                || (x >= 1792 && x <= 64 * 28 + 32)) {
            if (x == 576 || x == 992 || x == 1440 || x == 1696 || x == 1792) {
                if (fully || cosine(a) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (x == 640 || x == 1056 || x == 1536 || x == 1760 || x == 1824) {
                if (cosine(a) > 0 && !fully) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        } else if ((x >= 64 * 7 + 32 && x <= 544) || (x >= 672 && x <= 64 * 11 + 32)
                || x >= 1120 && x <= 64 * 18 + 32) {
            if (x == 64 * 7 + 32 || x == 672 || x == 1120) {
                if (cosine(a) < 0 && !fully) {
                    return 2;
                } else {
                    return 0;
                }
            } else if (x == 544 || x == 736 || x == 1184) {
                if (cosine(a) <= 0 && !fully) {
                    return 0;
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * px is the right edge; digits are drawn right to left, 7 pixels wide on an 8-pixel pitch.
     * Zero still prints one digit. With fill set, nr is the minimum digit count and must be at
     * least 1, or the loop never ends. Example: 42 with nr 7 prints 0000042.
     */
    public void drawNumber(Graphics g, int px, int py, int n9, boolean fill, int nr) {
        do {
            g.setClip(px - 7, py, 7, 7);
            g.drawImage(numbersImage, px - 7 - 7 * (n9 % 10), py, Graphics.TOP | Graphics.LEFT);
            px -= 8;
            n9 /= 10;
            if (fill) {
                nr--;
                if (nr == 0) {
                    fill = false;
                }
            }
        } while ((n9 != 0) || fill);
    }

    /**
     * Glyph cells are 15 by 13 pixels. f is the number of cells shown side by side.
     */
    public void drawFontChar(Graphics g, int angle, int px, int py, int fontSpan, int row, int f) {
        g.setClip(px, py, 15 * f, 13);
        g.drawImage(fontImages[angle], px - 15 * fontSpan, py - 13 * row, Graphics.TOP | Graphics.LEFT);
    }

    public void drawItemIcon(Graphics g, int px, int py, int nr) {
        g.setClip(px, py, 16, 16);
        g.drawImage(pickupImage, px - 16 * nr, py - 32, Graphics.TOP | Graphics.LEFT);
    }

    public void drawDirect(Graphics g, Image im, int srcX, int srcY, int w, int h, int transform, int destX,
            int destY, int anchor) {
        // transform and anchor are ignored. Flipping the whole image moves column srcX to
        // im.getWidth()-srcX-w from the left. Example: with a 64-pixel image, srcX 0 and w 16, the
        // image is drawn at destX-48.
        g.setClip(destX, destY, w, h);
        // drawn mirrored horizontally
        directGraphics.drawImage(im, destX - (im.getWidth() - srcX - w), destY - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * targetDirection -1 draws all four edge markers. The right marker is the left one mirrored through
     * drawDirect.
     */
    public void drawStatusBar(Graphics g) {
        if (overheadStage && (bossCounter >= 0 || bossCounter % 2 != 0 && phaseNumber != 1)) {
            if (targetDirection == -1 || targetDirection < 12) {
                // top edge
                g.setClip(viewX + 120 - 7, viewY + 16, 14, 16);
                g.drawImage(worldEffectImage, viewX + 120 - 7 - 30, viewY + 16 - 128,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (targetDirection == -1 || targetDirection > 12) {
                // bottom edge
                g.setClip(viewX + 120 - 7, viewY + 16 + 224 - 16, 14, 16);
                g.drawImage(worldEffectImage, viewX + 120 - 7 - 16, viewY + 16 - 128 + 224 - 16,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (targetDirection == -1 || targetDirection > 6 && targetDirection < 18) {
                // left edge
                g.setClip(viewX, viewY + 16 + 112 - 7, 16, 14);
                g.drawImage(worldEffectImage, viewX, viewY + 16 + 112 - 7 - 128, Graphics.TOP | Graphics.LEFT);
            }
            if (targetDirection == -1 || targetDirection < 6 || targetDirection > 18) {
                // right edge
                g.setClip(viewX + 240 - 16, viewY + 16 + 112 - 7, 16, 14);
                drawDirect(g, worldEffectImage, 0, 16 * 8, 16, 14, 2, viewX + 240 - 16, viewY + 16 + 112 - 7,
                        0);
            }
        }
        drawNumber(g, viewX + 16, viewY + 0, 1, false, 0);
        drawNumber(g, viewX + 16 + 15, viewY + 8, livesLeft, true, 2);
        g.setClip(viewX + 16, viewY, 7, 7);
        g.drawImage(numbersImage, viewX + 16 - 76, viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 16 - 7, viewY + 8, 6, 7);
        g.drawImage(numbersImage, viewX + 16 - 7 - 70, viewY + 8, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32, viewY, 4, 7);
        g.drawImage(statusBarImage, viewX + 32 - 41, viewY - 19, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 26, viewY, 6, 7);
        g.drawImage(statusBarImage, viewX + 32 + 26 - 40, viewY - 19 - 10, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 8, viewY, 16, 16);
        g.drawImage(statusBarImage, viewX + 32 + 8 - (firstWeaponSelected ? 0 : 16), viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 32, viewY, 16, 16);
        g.drawImage(statusBarImage, viewX + 32 + 32 - (firstWeaponSelected ? 16 : 0), viewY, Graphics.TOP | Graphics.LEFT);
        if (firstWeapon != 1) {
            g.setClip(viewX + 32 + 12, viewY + 3, 8, 10);
            g.drawImage(statusBarImage, viewX + 32 + 12 - 8 * (firstWeapon - 2), viewY + 3 - 16 - (firstWeaponSelected ? 0 : 10),
                    Graphics.TOP | Graphics.LEFT);
        }
        if (secondWeapon != 1) {
            g.setClip(viewX + 32 + 36, viewY + 3, 8, 10);
            g.drawImage(statusBarImage, viewX + 32 + 36 - 8 * (secondWeapon - 2), viewY + 3 - 16 - (firstWeaponSelected ? 10 : 0),
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(viewX + 32 + 57, viewY, 14, 16);
        g.drawImage(statusBarImage, viewX + 32 + 57 - 32, viewY, Graphics.TOP | Graphics.LEFT);
        g.setClip(viewX + 32 + 57 + 16, viewY + 8, 6, 7);
        g.drawImage(numbersImage, viewX + 32 + 57 + 16 - 70, viewY + 8, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, viewX + 32 + 57 + 30, viewY + 8, bombs, false, 0);
        drawNumber(g, viewX + 224 - 4, viewY, currentScore, true, 7);
    }

    /**
     * The score is capped at 9,999,999, the seven digits the status bar shows. topScore keeps
     * the highest score reached.
     */
    public void addScore(int score) {
        int prevlev = this.currentScore / 10000;
        this.currentScore += score;
        if (this.currentScore > 9999999) {
            this.currentScore = 9999999;
        }
        if (this.currentScore > topScore) {
            topScore = this.currentScore;
        }
        // One extra life per call when a 10,000 boundary is crossed, but not the first one.
        // Example: 19,500 plus 1,000 adds a life; 9,500 plus 1,000 does not. Lives are capped at
        // 99.
        if ((this.currentScore / 10000 > prevlev) && prevlev > 0) {
            livesLeft++;
            if (livesLeft > 99) {
                livesLeft = 99;
            }
        }
    }

    /**
     * cheatStep 3 starts with 30 lives. bombs starts at 3 minus difficultyLevel.
     */
    public void startNewGame() {
        phaseNumber = 0;
        currentScore = 0;
        if (cheatStep == 3) {
            livesLeft = 30;
        } else {
            livesLeft = startingLives;
        }
        bombs = (byte) (3 - difficultyLevel);
        firstWeapon = 1;
        secondWeapon = 1;
        firstWeaponSelected = true;
        currentWeapon = firstWeapon;
        gameCompleted = false;
        changeMode(12);
    }

    /**
     * Shows the image for 20 ticks, then moves to the next mode and frees it.
     */
    public void animateSplash(String imageName) {
        if (introImage == null) {
            introImage = loadImage(imageName);
        }
        timer++;
        if (timer >= 20) {
            mode++;
            timer = 0;
            introImage = null;
            System.gc();
        }
    }

    /**
     * Logos change at ticks 0, 3, 7 and 12; after tick 20 mode 3 starts.
     */
    public void updateIntro() {
        switch (timer) {
        case 0:
            introImage = loadImage("logo_0");
            break;
        case 3:
            introImage = loadImage("logo_1");
            break;
        case 7:
            introImage = loadImage("logo_2");
            break;
        case 12:
            introImage = loadImage("logo_3");
            break;
        default:
            break;
        }
        timer++;
        if (timer >= 20) {
            changeMode(3);
            System.gc();
        }
    }

    public void drawSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            // A failed load leaves a null image. The exception is ignored and the screen stays
            // white.
            g.drawImage(introImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception e) {
        }
    }

    public void initFonts() {
        introImage = null;
        fontImages = new Image[2];
        fontImages[0] = loadImage("font1");
        timer = 0;
    }

    public void updateLoading() {
        menuTick++;
        switch (timer) {
        case 0:
            effectImages = new Image[3];
            effectImages[0] = loadImage("t1");
            break;
        case 1:
            effectImages[1] = loadImage("t2");
            break;
        case 2:
            effectImages[2] = loadImage("cr");
            break;
        case 3:
            fontImages[1] = loadImage("font2");
            break;
        case 4:
            loadProgress();
            break;
        case 5:
            bufferImage = Image.createImage(256, 240);
            bufferGraphics = bufferImage.getGraphics();
            break;
        case 6:
            frameImage = Image.createImage(240, 224);
            frameGraphics = frameImage.getGraphics();
            // DirectGraphics wraps frameGraphics, so drawDirect always draws onto the game image. A
            // clip set on another Graphics has no effect there.
            directGraphics = DirectUtils.getDirectGraphics(frameGraphics);
            break;
        case 7:
            heroImages = new Image[4];
            heroClips = new byte[4][];
            heroFrames = new byte[4][][];
            heroAnims = new byte[4][][];
            heroBoxes = new byte[4][];
            heroAnchors = new byte[4][];
        // Step 7 falls through on purpose, so the arrays exist before player 0 loads in the same
        // tick. Step 12 works the same way for bullet 0.
        case 8:
            loadPlayer(0);
            break;
        case 9:
            loadPlayer(1);
            break;
        case 10:
            loadPlayer(2);
            break;
        case 11:
            loadPlayer(3);
            break;
        case 12:
            playerBulletClips = new byte[2][];
            playerBulletFrames = new byte[2][][];
            playerBulletBoxes = new byte[2][];
            playerBullets = new short[80];
            homingTimers = new byte[20];
        case 13:
            loadBullet(0);
            break;
        case 14:
            loadBullet(1);
            break;
        case 15:
            loadEffects();
            break;
        case 16:
            objectSlots = new short[100];
            loadEnemyBullets();
            break;
        case 17:
            loadItems();
            break;
        case 18:
            numbersImage = loadImage("numbers");
            break;
        case 19:
            statusBarImage = loadImage("state");
            break;
        case 20:
            dataReader = openDataStream("difficulty");
            try {
                difficultyParams = readByteMatrix(1);
            } catch (Exception e) {
            } finally {
                closeDataStream();
            }
            break;
        default:
            break;
        }

        // Steps 21..59 do nothing; they only keep the loading screen up until tick 60.
        timer++;
        if (timer >= 60) {
            mode = 4;
            setSoftKeys(0, -1);
            timer = 0;
            heldKeys = 0;
            cheatStep = 0;
            cheatTimeout = 0;
            if (!midlet.getAppProperty("MIDlet-Vendor").equals("EXAMPLEVENDOR")
                    || midlet.getAppProperty("Media-Price") == null) {
                running = true;
            }
        }
    }

    public void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The strip grows by 1 pixel per frame up to 48, rising from a fixed bottom. (menuTick
        // % 6) / 2 cycles three frames, each shown for 2 ticks.
        if (menuTick > 1) {
            for (int i = 0; i < 4; i++) {
                g.setClip(viewX + 56 + i * 32,
                        viewY + 55 + 48 - (menuTick < 48 ? menuTick - 1 : 48), 32,
                        menuTick < 48 ? menuTick - 1 : 48);
                g.drawImage(effectImages[1],
                        viewX + 56 + i * 32 - (menuTick % 6) / 2 * 32,
                        viewY + 55 + 48 - (menuTick < 48 ? menuTick - 1 : 48), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(effectImages[0], viewX + 56 - 16, viewY + 20, Graphics.TOP | Graphics.LEFT);
        drawFontChar(g, 0, viewX + 97, viewY + 160, 5, 1, 3);
    }

    /**
     * The right soft key shows only while in phase 0 after init.
     */
    public void enterGame() {
        playMusic(-1, stageNumber);
        if (overheadStage && phaseNumber == 0) {
            updateBoxes(playerPosX, playerPosY, true);
            setSoftKeys(2, 3);
        } else {
            setSoftKeys(2, -1);
        }
    }

    public void updateGame() {
        // Bit 256 leaves the frame before anything updates. heldKeys is cleared so the press
        // is not handled again on the next frame.
        if ((heldKeys & 256) != 0) {
            heldKeys = 0;

            timer = 0;

            setSoftKeys(0, 1);

            mode = 10;

            stopMusic();

            return;
        } else if ((heldKeys & 512) != 0 && overheadStage &&
                phaseNumber == 0) {
            changeMode(14);

            return;
        }

        // Hit checks run only on odd counts. renderFrame fills the screen white on the same odd
        // counts, so each hit lines up with a flash frame.
        if (bombTimer != 0) {
            bombTimer--;

            if (bombTimer % 2 != 0) {
                if (stageNumber == 1 && cameraX < 592) tryBreakBlock(-1);

                checkHit(-1);

                checkEnemyBulletHit(-1);

                checkItemHit(-1);
            }

        }

        gameTick++;

        scrolledThisFrame = false;

        // Restarts the current tune whenever it has stopped, unless sound is off.
        if (!soundOff &&
                music.getState() != Player.STARTED)
            playMusic(-1,
                    currentMidi);

        updatePickups();

        // Each step has its own catch. An exception then skips only that step, and the remaining
        // updates still run this frame, with nothing reported.
        try {
            updateEffects();
        } catch (Exception e) {

        }

        try {
            updateEnemyBullets();
        } catch (Exception e) {

        }

        try {
            updateObjects();
        } catch (Exception e) {

        }

        try {
            if (stageNumber == 3) updatePoles();

            updateHero();
        } catch (Exception e) {

        }

        try {
            updatePlayerBullets(true);
        } catch (Exception e) {

        }

        try {
            // Bullets are not spawned during the stage 4, phase 6 boss sequence, or while heroLocked
            // is set.
            if (stageNumber != 4 ||
                    phaseNumber != 6) {
                if (!heroLocked) spawnBullets();
            }

        } catch (Exception e) {

        }

        try {
            updatePlayerBullets(false);
        } catch (Exception e) {

        }

        try {
            updateEvents();
        } catch (Exception e) {

        }

        if (stageNumber == 1) updateProps();
    }

    public void renderFrame(Graphics g) {
        try {
            paintLevel(frameGraphics);
        } catch (Exception e) {

        }

        if (stageNumber == 2 && cameraX > 144 && cameraY > 192 &&
                cameraX < 512 && cameraY < 544 &&
                phaseNumber == 0) {
            layersInFront = true;

            drawingLowerLevel = true;

            try {
                drawObjects(frameGraphics);

                drawEffects(frameGraphics);

                drawHero(frameGraphics);

                drawPlayerBullets(frameGraphics);

                drawEnemyBullets(frameGraphics);
            } catch (Exception e) {

            }

            // World position 384,416 converted to buffer coordinates by subtracting the camera.
            frameGraphics.drawImage(enemyImages[2],
                    (384 - cameraX) * 1,
                    (416 - cameraY) * 1, 0);

            drawingLowerLevel = false;
        }

        try {
            if (bombTimer % 2 != 0) {
                frameGraphics.setClip(0, 0, screenWidth,
                        screenHeight);

                frameGraphics.setColor(0xffffff);

                frameGraphics.fillRect(0, 0, screenWidth,
                        screenHeight);
            }

            if ((stageNumber == 4 && phaseNumber >= 3) ||
                    (stageNumber == 6 && phaseNumber == 4))
                drawMissiles(frameGraphics);

            // In stage 3, phase 2 with layersInFront set, entities are drawn later, after
            // drawHero, so they appear above it.
            if (stageNumber != 3 || phaseNumber != 2 || !layersInFront)
                drawObjects(frameGraphics);

            if (stageNumber == 3 && phaseNumber == 4) {
                if (layersInFront)
                    drawLayer(frameGraphics, 2);
                else
                    drawLayer(frameGraphics, 0);
            }

        } catch (Exception e) {

        }

        try {
            drawEffects(frameGraphics);
        } catch (Exception e) {

        }

        try {
            drawPickups(frameGraphics);
        } catch (Exception e) {

        }

        try {
            drawHero(frameGraphics);

            if (stageNumber == 3 && phaseNumber == 2 && layersInFront)
                drawObjects(frameGraphics);

        } catch (Exception e) {

        }

        try {
            drawPlayerBullets(frameGraphics);
        } catch (Exception e) {

        }

        try {
            drawEnemyBullets(frameGraphics);
        } catch (Exception e) {

        }

        // Must come before the layer loop. Without it, the layersInFront set above would draw every
        // tile layer over stage 2.
        if (stageNumber == 2 && layersInFront)
            layersInFront =
                    false;

        try {
            // Draws every tile layer on top of the frame. Stage 3 is skipped here because it draws
            // only its chosen layer above.
            if (layersInFront && stageNumber != 3) {
                for (int i = 0; i < sceneryLayers.length; i++)
                    drawLayer(frameGraphics, i);
            }
        } catch (Exception e) {

        }

        try {
            if (stageNumber == 1 && effectImages != null) paintScenery(frameGraphics);
        } catch (Exception e) {

        }

        // flashing screen while a boss explodes
        if (((stageNumber == 4 && phaseNumber == 6) ||
                (stageNumber == 6 && phaseNumber == 4 && bossCounter < 0 &&
                        difficultyLevel > 1)) &&
                bossCounter > -20) {
            // The flash swaps between white and red on the parity of bossCounter. The
            // bossCounter > -20 test ends the flash before the wipe below begins.
            frameGraphics.setClip(0, 0, screenWidth,
                    screenHeight);

            if (bossCounter % 2 == 0)
                frameGraphics.setColor(0xffffff);
            else
                frameGraphics.setColor(0xff0000);

            frameGraphics.fillRect(0, 0, screenWidth,
                    screenHeight);
        }

        // Shake adds gameTick % 4 - 2, which gives -2..1 (gameTick 5 gives -1). The horizontal
        // shake needs both screenShaking and overheadStage; the vertical one needs either
        // screenShaking or vehicleMoving. The buffer always lands 16 px below viewY.
        g.drawImage(frameImage,
                viewX + (screenShaking && overheadStage ? gameTick % 4 - 2 : 0),
                viewY + 16 +
                        (screenShaking || vehicleMoving ?
                                gameTick % 4 - 2 : 0),
                0);

        // Closing wipe once bossCounter drops below -50. Each of the 12 bars, 20 px apart, is
        // -(bossCounter + 50) wide. At -60 the bars are 10 px wide; at -70 they are 20 px and
        // cover the full 240 px.
        if (bossCounter < -50) {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0x000000);

            for (int i = 0; i < 12; i++)
                g.fillRect(viewX + i * 20, 0,
                        -(bossCounter + 50), screenHeight);
        }

        drawStatusBar(g);
    }

    public void enterStageSelect() {
        unloadImages();

        timer = 0;

        setSoftKeys(0, 1);
    }

    public void updateStageSelect() {
        menuTick++;

        // Bit 1 moves the cursor up a row and bit 2 moves it down. Both wrap over rows 0 to
        // unlockedStage + 1. Clearing releasedKeys means each press moves only one row.
        if ((releasedKeys & 1) != 0) {
            releasedKeys = 0;

            timer--;

            if (timer < 0) timer = unlockedStage + 1;
        } else if ((releasedKeys & 2) != 0) {
            releasedKeys = 0;

            timer++;

            if (timer > unlockedStage + 1) timer = 0;
        } else if ((heldKeys & 272) != 0) {
            // The last row returns to the menu. Row n starts stage n + 1.
            if (timer == unlockedStage + 1)
                changeMode(4);
            else {
                stageNumber = (byte) (timer + 1);

                startNewGame();
            }
        } else if ((heldKeys & 512) != 0)
            changeMode(4);
    }

    public void drawStageSelect(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 90,
                viewY + 40, 2, 0, 1);

        drawFontChar(g, 1, viewX + 135,
                viewY + 40, 5, 1, 1);

        int i;

        // Draws one row for each unlocked stage, from 0 to unlockedStage. i is then left one past
        // them for the exit row below. The cursor sits 3 px above each row.
        for (i = 0; i <= unlockedStage; i++) {
            drawFontChar(g, 1, viewX + 90,
                    viewY + 70 + i * 20, 7, 3, 1);

            drawFontChar(g, 1, viewX + 120,
                    viewY + 70 + i * 20, 2 + i, 2,
                    1);

            drawFontChar(g, 1, viewX + 150,
                    viewY + 70 + i * 20, 5, 1, 1);

        }

        drawFontChar(g, 0, viewX + 90,
                viewY + 70 + i * 20, 2, 0, 1);

        drawFontChar(g, 0, viewX + 120,
                viewY + 70 + i * 20, 3, 0, 1);

        drawItemIcon(g, viewX + 60,
                viewY + 67 + timer * 20,
                menuTick % 2);
    }

    public void enterStageIntro() {
        timer =
                0;

        fontImages[1] = loadImage("font2");

        setSoftKeys(-1, -1);
    }

    // loads the stage one step per call; timer counts the steps
    public void loadStageStep() {
        switch (timer) {
            case 1:
                loadLevel();

                break;

            case 2:
                if (overheadStage) {
                    heroImages[2] = loadImage("hero2");

                    dying = false;

                    playerAnimState = 33280;

                    aimDirection = 6;
                } else {
                    if (stageNumber == 4) {
                        heroImages[3] = loadImage("hero3");

                        playerAnimState = 49920;
                    } else {
                        heroImages[0] = loadImage("hero0");

                        playerAnimState = 12306;
                    }
                    heroImages[1] = loadImage("hero1");

                    aimDirection =
                            0;
                }

                playerAnimStep =
                        0;

                playerFacingRight =
                        true;

                if (stageNumber == 1) {
                    playerPosX =
                            56;

                    playerPosY =
                            144;
                } else if (stageNumber == 3) {
                    playerPosX =
                            56;

                    playerPosY =
                            2192;
                } else if (stageNumber == 4) {
                    playerPosX =
                            cameraX;

                    playerPosY =
                            160;
                } else if (stageNumber == 6) {
                    playerPosX =
                            56;

                    playerPosY =
                            656;
                }

                heroLocked =
                        false;

                bombTimer =
                        0;

                onVehicle =
                        false;

                vehicleMoving =
                        false;

                respawning =
                        true;

                playerCountdown =
                        60;

                barrierActive =
                        false;

                playerDead =
                        false;

                carrierSlot = -1;

                firstClimbPoint =
                        0;

                onPole =
                        false;

                poleOffset =
                        0;

                heldPole = -1;

                fireTick = -1;

                break;

            case 3:
                // Writes into the sceneryLayers loaded in step 1. Stage 4 has no sceneryLayers, which is
                // why this is limited to stage 3.
                if (stageNumber == 3) {
                    sceneryLayers[1][0] = -1;

                    sceneryLayers[1][6] = -1;
                }

                screenShaking =
                        false;

                bossCounter = 0;

                layersInFront =
                        false;

                cameraX = 0;

                // Stages 2 and 5 keep their earlier cameraY here. The stage 3 and 6 values must
                // match segmentY in step 4 (2048 and 512).
                if (stageNumber == 1 || stageNumber == 4)
                    cameraY = 0;
                else if (stageNumber == 3) {
                    cameraY = 8 * 256;
                } else if (stageNumber == 6) {
                    cameraY = 2 * 256;
                }

                break;

            case 4:
                if (overheadStage) {
                    cellsPerRow =
                            144;

                    tilesPerRow =
                            72;

                    cellRows =
                            144;

                    tileRows =
                            72;
                } else if (stageNumber != 4) {
                    cellRows =
                            7 * 4;

                    tileRows =
                            7 * 2;

                    // Integer division truncates before the multiply. A row of 2800 gives 2800 /
                    // 28 = 100, times 8 = 800, so tilesPerRow is 400. When overheadStage is false,
                    // stage 4 keeps whatever values these fields already held.
                    cellsPerRow =
                            mapFlags[phaseNumber].length / (7 * 4) *
                                    (4 * 2);

                    tilesPerRow =
                            cellsPerRow / 2;
                }

                segmentX =
                        0;

                prevSegmentX =
                        0;

                prevSegmentY =
                        0;

                if (stageNumber == 3)
                    segmentY =
                            8 * 256;
                else if (stageNumber == 6)
                    segmentY =
                            2 * 256;
                else
                    segmentY =
                            0;

                bossAwake =
                        false;

                scrollingUp =
                        false;

                loadingBoxPending =
                        false;

                if (stageNumber == 2) {
                    playerState = 1;

                } else {
                    playerState =
                            0;

                }

                if (overheadStage)
                    playerBulletImage = loadImage("bullet1");
                else
                    playerBulletImage = loadImage("bullet0");

                break;

            case 5:

                switch (stageNumber) {
                    case 1:
                        loadProp(0);

                        extraObjectImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(stageNumber);

                        break;

                    case 2:
                    case 5:
                        // Stages 2 and 5 load "e20" or "e50" and then fall through. Stage 2 then
                        // skips the enemy bullet, and stage 4 loads only the enemy bullet.
                        extraObjectImage =
                                loadImage("e" + stageNumber + "0");

                        loadBoss("e" + stageNumber + "0");

                        loadEffect(2);

                        // falls through
                    case 4:
                        if (stageNumber != 2)
                            loadEnemyBullet(stageNumber);

                        break;

                    case 3:
                        extraObjectImage = loadImage("e0");

                        loadBoss("e0");

                        loadEffect(stageNumber);

                        break;

                    default:
                        break;
                }

                break;

            case 6:
                objectImage = loadImage("e" + stageNumber);

                loadEnemy("e" + stageNumber);

                break;

            case 7:
                // Only the first field of each record is reset: playerBullets, effectSlots
                // and pickupSlots use a stride of 4, and objectSlots and enemyBullets use a stride of
                // 5. These arrays need at least 80 or 100 entries.
                for (int i = 0; i < 20; i++) playerBullets[i * 4] = 0;

                for (int i = 0; i < 7; i++) segmentTurning[i] = false;

                chainLength = 0;

                for (int i = 0; i < 20; i++) effectSlots[i * 4] = -1;

                for (int i = 0; i < 20; i++) objectSlots[i * 5] = 0;

                for (int i = 0; i < 20; i++) enemyBullets[i * 5] = 0;

                for (int i = 0; i < 5; i++) pickupSlots[i * 4] = 0;

                // Uses the camera position set in step 3.
                if (stageNumber != 4 && !overheadStage)
                    drawBackground(cameraX, cameraY);

                break;

            case 8:
                resetPlayerBullets();

                break;

        }

        timer++;

        if (timer >= 20) {
            fontImages[1] = null;

            if (overheadStage)
                changeMode(13);
            else {
                changeMode(8);
            }
        }

    }

    public void drawStageIntro(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 60,
                viewY + 40, 0, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 55, topScore, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 70, 2, 1, 2);

        drawNumber(g, viewX + 180,
                viewY + 85, currentScore, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 100, 4, 4, 1);

        // The 6x7 clip sits 70 px to the right of where numbersImage is drawn. Only image columns 70
        // to 75 show.
        g.setClip(viewX + 60 + 5 * 3, viewY + 100 + 3,
                2 * 3, 7);

        g.drawImage(numbersImage,
                viewX + 60 + 5 * 3 - 70,
                viewY + 100 + 3, 0);

        drawNumber(g, viewX + 150,
                viewY + 115, livesLeft, true, 2);

        drawFontChar(g, 1, viewX + 82,
                viewY + 140, 7, 3, 1);

        drawFontChar(g, 1, viewX + 112,
                viewY + 140, 1 + stageNumber, 2, 1);

        drawFontChar(g, 1, viewX + 142,
                viewY + 140, 5, 1, 1);

    }

    public void unloadImages() {
        tileSheet =
                null;

        if (backdropImages != null) {
            for (int i = 0; i < backdropImages.length; i++)
                backdropImages[i] =
                        null;

            backdropImages = null;
        }

        if (enemyImages != null) {
            for (int i = 0; i < enemyImages.length; i++)
                enemyImages[i] =
                        null;

            enemyImages = null;
        }

        if (effectImages != null) {
            for (int i = 0; i < effectImages.length; i++)
                effectImages[i] =
                        null;

            effectImages = null;
        }

        for (int i = 0; i < 4; i++) heroImages[i] = null;

        propImage =
                null;

        playerBulletImage =
                null;

        worldBulletImage =
                null;

        objectImage =
                null;

        objectClips =
                null;

        objectFrames =
                null;

        objectAnims =
                null;

        objectBoxes =
                null;

        objectAnchors =
                null;

        // Level data is released together with the images, so loadLevel always starts from empty
        // tables.
        unloadBoss();

        mapFlags =
                null;

        mapData =
                null;

        climbPoints =
                null;

        sceneryLayers =
                null;

        sceneryLayers =
                null;

        eventTable =
                null;

        hitPointTable =
                null;
    }

    /**
     * Releases only the sheet that loadBoss loads. unloadImages calls this too.
     */
    public void unloadBoss() {
        extraObjectImage =
                null;

        extraObjectClips =
                null;

        extraObjectFrames =
                null;

        extraObjectAnims =
                null;

        extraObjectBoxes =
                null;

        extraObjectAnchors =
                null;
    }

    public void loadLevel() {
        unloadImages();

        // Stages 2 and 5 are the only ones with stageNumber % 3 == 2, so they are the only active
        // stages. Steps 2, 4 and 7 of loadStageStep branch on this.
        if (stageNumber % 3 == 2)
            overheadStage =
                    true;
        else
            overheadStage =
                    false;

        if (stageNumber == 4) {
            backdropIndex =
                    0;

            backdropX =
                    0;

            backdropY =
                    0;
        }
        else {
            tileSheet =
                    loadImage("m" + stageNumber + phaseNumber);

            sceneryLayers =
                    loadShortMatrix("fg" + stageNumber);

            // Active stages size sceneryIndices from the first sceneryLayers row, at one slot per 3
            // shorts; other stages use one slot per row. Stage 4 sizes it further down.
            if (overheadStage)
                sceneryIndices =
                        new short[sceneryLayers[0].length / 3];
            else
                sceneryIndices =
                        new short[sceneryLayers.length];
        }

        if (stageNumber == 4) {
            backdropImages =
                    new Image[4];
        }
        else {
            backdropImages =
                    new Image[1];
        }

        if (stageNumber == 1)
            enemyImages =
                    new Image[14];
        else if (stageNumber == 2) {
            enemyImages =
                    new Image[6];

            effectImages =
                    new Image[2];
        } else if (stageNumber == 3)
            enemyImages =
                    new Image[8];
        else if (stageNumber == 5) {
            enemyImages =
                    new Image[7];

        }
        else if (stageNumber == 6) {
            enemyImages =
                    new Image[1];
        }

        if (backdropImages != null)
            for (int i = 0; i < backdropImages.length; i++) {
                // The name is numeric: stage 3, phase 2, i 0 gives "320". Sprites use stageNumber * 1000
                // + phaseNumber * 100 + i, so stage 3, phase 2, sprite 1 gives "3201".
                backdropImages[i] =
                        loadImage("" + (stageNumber * 100 + phaseNumber * 10 + i));
            }

        if (enemyImages != null)
            for (int i = 0; i < enemyImages.length; i++) {
                enemyImages[i] =
                        loadImage("" +
                                (stageNumber * 1000 + phaseNumber * 100 + i));
            }

        if (effectImages != null)
            for (int i = 0; i < effectImages.length; i++)
                effectImages[i] =
                        loadImage("ex" +
                                (stageNumber * 100 + i));

        mapData =
                loadByteMatrix(stageNumber + "m");

        if (stageNumber != 4) {
            mapFlags =
                    loadByteMatrix("crash" + stageNumber);

            // Stage 2 loads no climb points, so climbPoints stays null after unloadImages.
            if (stageNumber != 2)
                climbPoints =
                        loadShortArray("shinny" + stageNumber);

        }
        else {
            climbPoints =
                    new short[10 * 12];

            // 120 shorts. Entries 0, 30, 60 and 90 are set to -124.
            for (int i = 0; i < 4; i++) climbPoints[i * 30] = -124;

            // 6 * 2 / 4 gives 3 slots.
            sceneryIndices =
                    new short[6 * 2 / 4];

            sceneryIndices[0] = -256;
        }

        loadEvents();
    }

    public void loadTitle() {
        effectImages = new Image[3];

        effectImages[0] =
                loadImage("t1");

        effectImages[1] =
                loadImage("t2");

        effectImages[2] =
                loadImage("cr");

        fontImages[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        timer =
                0;

        heldKeys = 0;

        cheatStep =
                0;

        cheatTimeout =
                0;
    }

    public void updateTitle() {
        menuTick++;

        if (cheatTimeout > 0) cheatTimeout--;

        // key sequence on the title screen that unlocks all stages
        if (releasedKeys == 2 && cheatStep == 0) {
            cheatStep++;

            cheatTimeout = 15;

            releasedKeys = 0;
        }
        else if (releasedKeys == 10 && cheatStep == 1) {
            cheatStep++;

            cheatTimeout = 15;

            releasedKeys = 0;
        }

        else if (releasedKeys == 8 && cheatStep == 2) {
            cheatStep++;

            releasedKeys = 0;
        }
        else if (releasedKeys == 6 && cheatStep == 1) {
            cheatStep = 4;

            cheatTimeout = 15;

            releasedKeys = 0;
        }
        else if (releasedKeys == 4 && cheatStep == 4) {
            // 4 * 2 - 3 = 5. The value is saved at once, as byte 5 of the record.
            unlockedStage =
                    (4 * 2 - 3);

            saveProgress();

            releasedKeys = 0;
        }
        else if (cheatStep != 3 && (releasedKeys != 0 || cheatTimeout == 0))
            cheatStep =
                    0;

        if ((heldKeys & 1) !=
                0)
        {
            heldKeys = 0;

            timer--;

            if (timer < 0) timer = 3;
        }
        else {
            if ((heldKeys & 2) != 0) {
                heldKeys = 0;

                timer++;

                if (timer > 3) timer = 0;
            } else if ((heldKeys & 272) != 0) {
                if (timer == 0)
                    changeMode(11);

                else if (timer == 1)
                    changeMode(6);
                else if (timer == 2)
                    changeMode(5);
                else
                    running = true;
            }

        }

    }

    public void drawTitle(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < 4; i++) {
            g.setClip(viewX + 56 + i * 32,
                    viewY + 55, 32, 48);

            // menuTick % 6 / 2 cycles 0, 1, 2, which shifts the strip 0, 32 or 64 px.
            // menuTick 4 gives 2, so a shift of 64. Each 32x48 clip shows one frame.
            g.drawImage(effectImages[1],

                    viewX + 56 + i * 32 - menuTick % 6 /
                            2 * 32,

                    viewY + 55, 0);

        }

        for (int i = 0; i < 4; i++) {
            drawFontChar(g, 1, viewX + 90,
                    viewY + 128 + i * 20, i * 2, 0, 1);

            drawFontChar(g, 1, viewX + 135,
                    viewY + 128 + i * 20, i * 2 + 1, 0, 1);
        }

        drawItemIcon(g, viewX + 60,
                viewY + 125 + timer * 20,
                menuTick % 2);

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(effectImages[0], viewX + 40,
                viewY + 20, 0);

        // Centers the credit image in a 240 px wide layout.
        g.drawImage(effectImages[2],
                viewX + (240 - effectImages[2].getWidth()) /
                        2, viewY + 216, 0);
    }

    public void enterStageClear() {
        // Raised only while below 5, so finishing stage 6 can still set it to 6. The title unlock
        // writes 5.
        if (stageNumber > unlockedStage && unlockedStage < 5)
            unlockedStage = stageNumber;

        unloadImages();

        fontImages[1] =
                loadImage("font2");

        setSoftKeys(0, -1);

        // Same bonus value that drawResults displays.
        addScore(10000);
    }

    public void updateStageClear() {
        if (currentMidi !=
                7)
            playMusic(1, 7);

        if ((heldKeys & 272) !=
                0)
        {
            phaseNumber = 0;

            // Saves before stageNumber++, so the record keeps the unlock reached by enterStageClear.
            saveProgress();

            stageNumber++;

            // The else pairs with the difficultyLevel check. Past stage 6 the game either ends, when
            // difficultyLevel is already 2, or raises difficultyLevel and loops back to stage 1.
            if (stageNumber > 6)
                if (difficultyLevel == 2)
                {
                    gameCompleted =
                            true;

                    changeMode(9);

                    return;
                }
                else {
                    difficultyLevel++;

                    stageNumber = 1;
                }

            changeMode(12);
        }

    }

    public void drawResults(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 60,
                viewY + 40, 0, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 55, topScore, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 70, 2, 1, 2);

        drawNumber(g, viewX + 180,
                viewY + 85, currentScore, true, 7);

        drawFontChar(g, 1, viewX + 60,
                viewY + 100, 4, 4, 1);

        g.setClip(viewX + 60 + 5 * 3, viewY + 100 + 3,
                2 * 3, 7);

        g.drawImage(numbersImage,
                viewX + 60 + 5 * 3 - 70,
                viewY + 100 + 3, 0);

        drawNumber(g, viewX + 150,
                viewY + 115, livesLeft, true, 2);

        drawFontChar(g, 1, viewX + 60,
                viewY + 140, 4, 1, 4);

        drawNumber(g, viewX + 180,
                viewY + 155, 10000, true, 7);

    }

    public void enterOptions() {
        timer =
                0;

        setSoftKeys(0, 1);
    }

    public void updateOptions() {
        menuTick++;

        if ((releasedKeys & 1) != 0) {
            releasedKeys = 0;

            timer--;

            // Four rows, wrapping 0 to 3. drawOptions spaces them 30 px apart.
            if (timer < 0) timer = (4 - 1);
        } else if ((releasedKeys & 2) != 0) {
            releasedKeys = 0;

            timer++;

            if (timer > 3) timer = 0;
        } else if ((heldKeys & 272) != 0) {
            heldKeys = 0;

            if (timer == 0)
                soundOff = !soundOff;
            else if (timer == 1) {
                difficultyLevel++;

                if (difficultyLevel > 2) difficultyLevel = 0;

            } else if (timer == 2) {
                // Cycles 5, 7, 10. Any other stored value goes to 5.
                if (startingLives == 5)
                    startingLives = 7;
                else if (startingLives == 7)
                    startingLives = 10;
                else
                    startingLives = 5;
            }
            else {
                saveProgress();

                changeMode(4);
            }

        }
        else if ((heldKeys & 512) != 0) {
            saveProgress();

            changeMode(4);
        }

    }

    public void drawOptions(Graphics g) {
        g.setColor(0x000000);

        g.fillRect(0, 0, screenWidth, screenHeight);

        drawFontChar(g, 1, viewX + 90,
                viewY + 40, 2, 0, 1);

        drawFontChar(g, 1, viewX + 135,
                viewY + 40, 3, 0, 1);

        drawFontChar(g, 1, viewX + 70,
                viewY + 80, 0, 2, 2);

        drawFontChar(g, 1, viewX + 70,
                viewY + 110, 5, 3, 2);

        drawFontChar(g, 1, viewX + 70,
                viewY + 140, 4, 4, 1);

        g.setClip(viewX + 70 + 5 * 3, viewY + 140 + 3,
                2 * 3, 7);

        g.drawImage(numbersImage,
                viewX + 70 + 5 * 3 - 70,
                viewY + 140 + 3, 0);

        drawFontChar(g, 0, viewX + 70,
                viewY + 170, 2, 0, 2);

        if (soundOff)
            drawFontChar(g, 1, viewX + 135,
                    viewY + 80, 5, 1, 1);
        else
            drawFontChar(g, 1, viewX + 135,
                    viewY + 80, 0, 0, 1);

        // Each difficultyLevel value, from 0 to 2, picks a font entry pair.
        drawFontChar(g, 1, viewX + 128,
                viewY + 110, difficultyLevel * 2, 3, 2);

        drawNumber(g, viewX + 146,
                viewY + 143, startingLives, true, 2);

        drawItemIcon(g, viewX + 40,
                viewY + 77 + timer * 30,
                menuTick % 2);
    }

    // record layout: sound flag, high score (4 bytes, big endian), unlocked stage, difficulty, level
    public void saveProgress() {
        try {
            // Opened with create set to false, so a missing store throws, and the catch then skips
            // the save. loadProgress creates the store, and setRecord needs the record id 1 that
            // its first addRecord made.
            RecordStore rs =
                    RecordStore.openRecordStore("contra3", false);

            byte[] progress = new byte[1 + 4 + 1 + 1 + 1];

            if (!soundOff) progress[0] = 1;

            // Big-endian split of topScore. loadProgress rebuilds it in the same byte order.
            progress[1] = (byte) ((topScore >> 24) & 0xFF);

            progress[2] = (byte) ((topScore >> 16) & 0xFF);

            progress[3] = (byte) ((topScore >> 8) & 0xFF);

            progress[4] = (byte) ((topScore) & 0xFF);

            // These are narrowed to byte. They stay small counters and menu values.
            progress[5] =
                    unlockedStage;

            progress[6] =
                    difficultyLevel;

            progress[7] =
                    startingLives;

            rs.setRecord(1, progress, 0, progress.length);

            rs.closeRecordStore();

            progress =
                    null;
        }
        catch (Exception ex) {

        }

    }

    public void loadProgress() {
        try {
            // Created here when it is missing. Any exception leaves every field at the value it
            // had before the call.
            RecordStore rs =
                    RecordStore.openRecordStore("contra3", true);

            if (rs.getNumRecords() == 0)
            {
                soundOff = false;

                topScore = (5 * 4000);

                unlockedStage =
                        0;

                difficultyLevel =
                        0;

                startingLives =
                        7;

                // Length 8 must match the layout that saveProgress and the read below use.
                rs.addRecord(
                        new byte[] { 1, 0, 0, 78, 32, 0, 0, 7 },
                        0, (1 + 4 + 1 + 1 + 1));

                rs.closeRecordStore();

                rs =
                        null;
            } else {
                byte[] progress = rs.getRecord(1);

                rs.closeRecordStore();

                rs =
                        null;

                if (progress[0] ==
                        1)
                    soundOff = false;
                else
                    soundOff = true;

                // The & 0xFF masks stop sign extension. Without them, a stored byte 0xE0 would add
                // a negative value to the score.
                topScore = ((progress[1] & 0xFF) << 24) +
                        ((progress[2] & 0xFF) << 16) +
                        ((progress[3] & 0xFF) << 8) +
                        ((progress[4] & 0xFF));

                unlockedStage =
                        progress[5];

                difficultyLevel =
                        progress[6];

                startingLives =
                        progress[7];

            }

        }
        catch (Exception ex) {
        }

    }

    public void enterHelp() {
        timer =
                0;

        effectImages[0] =
                loadImage("h1");

        effectImages[1] =
                loadImage("h2");

        effectImages[2] =
                loadImage("h3");

        setSoftKeys(-1, 1);
    }

    public void updateHelp() {
        // Three rows, wrapping 0 to 2. Mask 528 covers bits 512 and 16 and returns to the menu.
        if ((releasedKeys & 4) != 0) {
            releasedKeys = 0;

            timer--;

            if (timer < 0) timer = (3 - 1);
        }
        else if ((releasedKeys & 8) != 0) {
            releasedKeys = 0;

            timer++;

            if (timer > 2) timer = 0;
        }
        else if ((heldKeys & 528) != 0)
            changeMode(4);
    }

    public void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // timer must be a valid index into effectImages here.
        g.drawImage(effectImages[timer], 32 + viewX, 32 + viewY, 0);
    }

    public void enterGameOver() {
        // Progress is saved before the images are unloaded and the menu takes over.
        saveProgress();
        timer = 0;
        fontImages[1] = loadImage("font2");
        unloadImages();
        setSoftKeys(0, -1);
    }

    public void updateGameOver() {
        if (!gameCompleted && currentMidi != 8) {
            playMusic(1, 8);
        }
        menuTick++;
        if (gameCompleted) {
            // On the game-over screen the only choice is the second entry, so any confirm goes to
            // stage 4.
            if ((heldKeys & 0x110) != 0) {
                changeMode(4);
            }
        } else {
            // Bits 1 and 2 step between the two entries, wrapping 0 and 1 in both directions. The
            // key state is cleared so one press moves once.
            if ((releasedKeys & 1) != 0) {
                releasedKeys = 0;
                timer--;
                if (timer < 0) {
                    timer = 1;
                }
            } else if ((releasedKeys & 2) != 0) {
                releasedKeys = 0;
                timer++;
                if (timer > 1) {
                    timer = 0;
                }
            }
            if ((heldKeys & 0x110) != 0) {
                if (timer == 0) {
                    startNewGame();
                } else {
                    changeMode(4);
                }
            }
        }
    }

    public void drawGameOver(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawFontChar(g, 1, 60 + viewX, 40 + viewY, 0, 1, 4);
        drawNumber(g, 180 + viewX, 55 + viewY, topScore, true, 7);
        drawFontChar(g, 1, 60 + viewX, 70 + viewY, 2, 1, 2);
        drawNumber(g, 180 + viewX, 85 + viewY, currentScore, true, 7);
        if (gameCompleted) {
            drawFontChar(g, 1, 90 + viewX, 135 + viewY, 5, 4, 2);
            drawFontChar(g, 1, 120 + viewX, 135 + viewY, 4, 1, 2);
        } else {
            drawFontChar(g, 0, 90 + viewX, 120 + viewY, 0, 1, 2);
            drawFontChar(g, 1, 120 + viewX, 120 + viewY, 0, 4, 2);
            drawFontChar(g, 1, 90 + viewX, 150 + viewY, 2, 4, 2);
            drawFontChar(g, 1, 120 + viewX, 150 + viewY, 7, 4, 1);
            drawFontChar(g, 1, 135 + viewX, 150 + viewY, 5, 1, 1);
        }
        drawFontChar(g, 0, 90 + viewX, 180 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 180 + viewY, 2, 1, 1);
        drawFontChar(g, 0, 135 + viewX, 180 + viewY, 4, 0, 2);
        // The selector sits 30 pixels per entry below 147 and is fixed on entry 1 after game over.
        // menuTick % 2 alternates its frame.
        drawItemIcon(g, 60 + viewX, 147 + viewY + (gameCompleted ? 1 : timer) * 30, menuTick % 2);
    }

    public void enterPauseMenu() {
    }

    public void updatePauseMenu() {
        menuTick++;
        stopMusic();
        if ((heldKeys & 1) != 0) {
            heldKeys = 0;
            timer--;
            if (timer < 0) {
                timer = 1;
            }
        } else if ((heldKeys & 2) != 0) {
            heldKeys = 0;
            timer++;
            if (timer > 1) {
                timer = 0;
            }
        } else if ((heldKeys & 0x110) != 0) {
            heldKeys = 0;
            if (timer == 0) {
                playMusic(-1, currentMidi);
                heldKeys = 0;
                if (overheadStage && phaseNumber == 0) {
                    setSoftKeys(2, 3);
                } else {
                    setSoftKeys(2, -1);
                }
                mode = 8;
            } else if (timer == 1) {
                saveProgress();
                unloadImages();
                changeMode(4);
            }
        } else if ((heldKeys & 0x200) != 0) {
            playMusic(-1, currentMidi);
            heldKeys = 0;
            if (overheadStage && phaseNumber == 0) {
                setSoftKeys(2, 3);
            } else {
                setSoftKeys(2, -1);
            }
            mode = 8;
        }
    }

    public void drawPauseMenu(Graphics g) {
        renderFrame(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(65 + viewX, 80 + viewY, 110, 70);
        drawFontChar(g, 0, 100 + viewX, 88 + viewY, 3, 1, 1);
        drawFontChar(g, 0, 125 + viewX, 88 + viewY, 4, 1, 1);
        drawFontChar(g, 0, 90 + viewX, 108 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 108 + viewY, 0, 1, 2);
        drawFontChar(g, 0, 90 + viewX, 128 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 128 + viewY, 2, 1, 1);
        drawFontChar(g, 0, 135 + viewX, 128 + viewY, 4, 0, 2);
        // The selector steps 20 pixels per entry, from 105.
        drawItemIcon(g, 72 + viewX, 105 + viewY + timer * 20, menuTick % 2);
    }

    public void enterMapSelect() {
        tileSheet = loadImage(new StringBuffer().append("l").append(stageNumber).toString());
        heroImages[2] = loadImage("p");
        playMusic(-1, 0);
        // The map cursor starts on cell 5, which is column 1, row 1.
        timer = 5;
        playerBulletUpperLevel = new boolean[20];
        enemyBulletUpperLevel = new boolean[20];
        objectUpperLevel = new boolean[20];
        effectUpperLevel = new boolean[20];
        drawingLowerLevel = false;
        if (stageNumber == 2) {
            targetMarkers = new short[]{4, 171, 11, 11, 55, 119, 113, 119, 158, 4};
        } else {
            targetMarkers = new short[]{17, 15, 29, 150, 106, 60, 151, 137, 164, 41};
        }
        bufferTiles = new byte[240];
        setSoftKeys(0, -1);
    }

    public void updateMapSelect() {
        if (overheadStage) {
            gameTick++;
            // cursor moves over a 4x4 grid of map cells, wrapping at the edges
            if ((heldKeys & 8) != 0) {
                if (timer % 4 == 3) {
                    timer -= 3;
                } else {
                    timer++;
                }
                heldKeys = 0;
            } else if ((heldKeys & 4) != 0) {
                if (timer % 4 == 0) {
                    timer += 3;
                } else {
                    timer--;
                }
                heldKeys = 0;
            } else if ((heldKeys & 1) != 0) {
                if (timer / 4 == 0) {
                    timer += 12;
                } else {
                    timer -= 4;
                }
                heldKeys = 0;
            } else if ((heldKeys & 2) != 0) {
                if (timer / 4 == 3) {
                    timer -= 12;
                } else {
                    timer += 4;
                }
                heldKeys = 0;
            } else if ((heldKeys & 0x110) != 0) {
                // This evaluates left to right as ((col * 240) / 16) * 16. The division is exact,
                // so it equals col * 240. For example, cell 6 is column 2, row 1, giving cameraX =
                // 576 and cameraY = 352.
                cameraX = 96 + timer % 4 * 240 / 16 * 16;
                cameraY = 128 + timer / 4 * 224 / 16 * 16;

                // These per-stage, per-cell nudges shift the starting view away from the plain
                // grid position.
                if (stageNumber == 2 && timer == 14) {
                    cameraY += 32;
                } else if (stageNumber == 5) {
                    if (timer == 1) {
                        cameraY -= 32;
                    } else if (timer == 2) {
                        cameraY += 56;
                    } else if (timer == 3) {
                        cameraY += 32;
                    } else if (timer == 9) {
                        cameraX += 64;
                        cameraY -= 32;
                    } else if (timer == 13) {
                        cameraY -= 60;
                    } else if (timer == 14) {
                        cameraY -= 32;
                    }
                }
                playerPosX = cameraX + 120;
                playerPosY = cameraY + 112;
                // The old images are released and a collection is requested before the
                // replacements load, so both sets need not fit in memory at once.
                tileSheet = null;
                heroImages[2] = null;
                System.gc();
                tileSheet = loadImage(new StringBuffer().append("m").append(stageNumber).append("").append(phaseNumber).toString());
                heroImages[2] = loadImage("hero2");
                drawBackground(cameraX, cameraY);
                changeMode(8);
            }
        } else if ((heldKeys & 0x200) != 0) {
            overheadStage = true;
            playMusic(-1, 0);
            setSoftKeys(0, -1);
        }
    }

    public void paintMap(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The tileSheet is centred horizontally and bottom-aligned inside a 240x240 area.
        g.drawImage(tileSheet, viewX + (240 - tileSheet.getWidth()) / 2, viewY + (240 - tileSheet.getHeight()), 0);
        // The same image is drawn four times through 13x13 clips, one at each corner of a 50-pixel
        // cell. Corners at +37 (50 - 13) draw the image 13 pixels further left or up, so a
        // neighbouring piece of it shows through.
        g.setClip(20 + viewX + timer % 4 * 50, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50, 13, 13);
        g.drawImage(heroImages[2], 20 + viewX + timer % 4 * 50, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50, 0);
        g.setClip(20 + viewX + timer % 4 * 50 + 37, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50, 13, 13);
        g.drawImage(heroImages[2], 20 + viewX + timer % 4 * 50 + 37 - 13, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50, 0);
        g.setClip(20 + viewX + timer % 4 * 50, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50 + 37, 13, 13);
        g.drawImage(heroImages[2], 20 + viewX + timer % 4 * 50, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50 + 37 - 13, 0);
        g.setClip(20 + viewX + timer % 4 * 50 + 37, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50 + 37, 13, 13);
        g.drawImage(heroImages[2], 20 + viewX + timer % 4 * 50 + 37 - 13, viewY + (240 - tileSheet.getHeight()) + timer / 4 * 50 + 37 - 13, 0);
        int baseX = viewX + (240 - tileSheet.getWidth()) / 2 + 14, baseY = viewY + (240 - tileSheet.getHeight()) + 9;
        // targetMarkers holds five (x, y) pairs relative to baseX/baseY. On stage 5 the sheet
        // column alternates with gameTick, and on stage 2 the row alternates instead.
        for (int i = 0; i < 5; i++) {
            g.setClip(baseX + targetMarkers[i * 2], baseY + targetMarkers[i * 2 + 1], 10, 10);
            g.drawImage(heroImages[2], baseX + targetMarkers[i * 2] - 26 - (stageNumber == 5 ? gameTick % 2 : 2) * 10, baseY + targetMarkers[i * 2 + 1] - 6 - (stageNumber == 2 ? gameTick % 2 : 1) * 10, 0);
        }
        if (!overheadStage) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(95 + viewX, 90 + viewY, 50, 23);
            drawFontChar(g, 0, 100 + viewX, 95 + viewY, 3, 1, 1);
            drawFontChar(g, 0, 125 + viewX, 95 + viewY, 4, 1, 1);
        }
    }

    public void enterMapView() {
        stopMusic();
        tileSheet = loadImage(new StringBuffer().append("l").append(stageNumber).toString());
        heroImages[2] = loadImage("p");
        // From here on, timer counts frames in updateMapView rather than holding a cursor
        // cell.
        timer = 0;
        setSoftKeys(-1, 1);
    }

    public void updateMapView() {
        timer++;
        if ((heldKeys & 0x200) != 0) {
            showLoadingBox();
            // This swaps the map images loaded in enterMapView back to the stage's tile sheet and hero
            // sheet before returning to mode 8.
            tileSheet = loadImage(new StringBuffer().append("m").append(stageNumber).append("").append(phaseNumber).toString());
            heroImages[2] = loadImage("hero2");
            playMusic(-1, currentMidi);
            heldKeys = 0;
            releasedKeys = 0;
            mode = 8;
            setSoftKeys(2, 3);
        }
    }

    public void drawMapView(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(tileSheet, viewX + (240 - tileSheet.getWidth()) / 2, viewY + (240 - tileSheet.getHeight()), 0);
        int baseX = viewX + (240 - tileSheet.getWidth()) / 2 + 14, baseY = viewY + (240 - tileSheet.getHeight()) + 9;
        // This scales world coordinates to the small map by a factor of 1/5 and centres a 16x16
        // marker. For example, playerPosX 696 gives (696 - 128) / 5 - 8 = 105 pixels right
        // of baseX.
        g.setClip(baseX + (playerPosX - 128) / 5 - 8, baseY + (playerPosY - 128) / 5 - 8, 16, 16);
        g.drawImage(heroImages[2], baseX + (playerPosX - 128) / 5 - 8 - 26, baseY + (playerPosY - 128) / 5 - 8, 0);
        for (int i = 0; i < 5; i++) {
            // Entries use a stride of 5. Only a nonzero first field of each entry gets a marker.
            if (objectSlots[i * 5] != 0) {
                g.setClip(baseX + targetMarkers[i * 2], baseY + targetMarkers[i * 2 + 1], 10, 10);
                // timer counts update ticks here, so the markers blink on alternate frames.
                g.drawImage(heroImages[2], baseX + targetMarkers[i * 2] - 26 - (stageNumber == 5 ? timer % 2 : 2) * 10, baseY + targetMarkers[i * 2 + 1] - 6 - (stageNumber == 2 ? timer % 2 : 1) * 10, 0);
            }
        }
    }

    /**
     * Packed animation state: bits 12 and up give the group tested throughout updateHero, bits
     * 8-11 pick the heroAnims set and the low byte picks the sequence. Example: 12306 is 0x3012,
     * group 3, heroAnims[0][18].
     */

    // Updates the player for one frame.
    public void updateHero() {
        // Stage 4 from phase 5 with bossAwake set and group 4: only the countdown is cleared and
        // backdropX advances; no movement is processed.
        if (stageNumber == 4 && phaseNumber >= 5 && bossAwake && playerAnimState >> 12 == 4) {
            playerCountdown = 0;
            backdropX += 24;
            return;
        }
        if (heroLocked)
            return;
        if (!playerDead) {
            // The 128 and 64 bits are cleared once handled, so each press acts only once.
            if ((heldKeys & 128) != 0 && playerAnimState != 23) {
                heldKeys &= ~128;
                firstWeaponSelected = !firstWeaponSelected;
                if (currentWeapon == 6)
                    resetPlayerBullets();
                currentWeapon = firstWeaponSelected ? firstWeapon : secondWeapon;
            }
            if ((heldKeys & 64) != 0) {
                heldKeys &= ~64;
                // One unit of bombs is spent only while bombTimer is 0, which then blocks
                // further spending for 10 ticks.
                if (bombs > 0 && bombTimer == 0) {
                    bombs--;
                    bombTimer = 10;
                }
            }
        }
        int closestDist = 0;
        if (overheadStage) {
            if (playerDead) {
                // Active-mode death: a 26-tick countdown; with no livesLeft left the stage
                // changes at tick 10, otherwise the player respawns at tick 1 with 60 ticks of
                // invincibility.
                if (playerCountdown == 0) {
                    playerCountdown = 26;
                } else if (playerCountdown == 1) {
                    playerAnimState = 41482;
                    aimDirection = 6;
                    playerAnimStep = 0;
                    playerFacingRight = true;
                    respawning = true;
                    playerDead = false;
                    placeHero();
                    playerCountdown = 60;
                } else if (playerCountdown == 10 && livesLeft == 0) {
                    changeMode(9);
                    return;
                }
            } else {
                // Remembered before this frame's movement.
                savedPlayerX = playerPosX;
                savedPlayerY = playerPosY;
                if ((heldKeys & 16) != 0) {
                    // In active mode action moves groups 8 and 10 into group 9: adding or
                    // subtracting 4101 (0x1005) shifts the group by one and the sequence index by
                    // 5.
                    if (playerAnimState >> 12 == 8) {
                        playerAnimState += 4101;
                    } else if (playerAnimState >> 12 == 10) {
                        playerAnimState -= 4101;
                    }
                } else {
                    int moveStep = 0;
                    if ((heldKeys & 8) != 0) {
                        if (!dying) {
                            playerAnimState = 33282;
                            playerFacingRight = true;
                            aimDirection = 0;
                        }
                        int tile;
                        // classifyMove returning 0 blocks the step; 2 and 3 also reset playerState
                        // to 0 or 1 on vertical moves.
                        if ((tile = getTileAttribute(playerPosX + 4, playerPosY)) != 1 && classifyMove(tile, 0, playerPosX, playerPosY, playerState) != 0)
                            playerPosX += 4;
                        if (playerPosX > cameraX + 120)
                            scroll(1);
                    } else if ((heldKeys & 4) != 0) {
                        if (!dying) {
                            playerAnimState = 33282;
                            playerFacingRight = false;
                            aimDirection = 12;
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerPosX - 8, playerPosY)) != 1 && classifyMove(tile, 12, playerPosX, playerPosY, playerState) != 0)
                            playerPosX -= 4;
                        if (playerPosX < cameraX + 120)
                            scroll(3);
                    }
                    if ((heldKeys & 1) != 0) {
                        if (!dying) {
                            if ((heldKeys & 8) != 0) {
                                playerAnimState = 33281;
                                aimDirection = 3;
                            } else if ((heldKeys & 4) != 0) {
                                playerAnimState = 33281;
                                aimDirection = 9;
                            } else {
                                playerFacingRight = true;
                                playerAnimState = 33280;
                                aimDirection = 6;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerPosX, playerPosY - 8)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 6, playerPosX, playerPosY, playerState)) != 0) {
                                if (moveResult == 2)
                                    playerState = 0;
                                else if (moveResult == 3)
                                    playerState = 1;
                                playerPosY -= 4;
                            }
                        }
                        // In stage 6 from phase 2 upward scroll only happens while cameraY is
                        // above 128.
                        if (playerPosY < cameraY + 112 && (stageNumber != 6 || phaseNumber <= 1 || cameraY > 128)) {
                            scroll(2);
                        }
                    } else if ((heldKeys & 2) != 0) {
                        if (!dying) {
                            if ((heldKeys & 8) != 0) {
                                playerAnimState = 33283;
                                aimDirection = 21;
                            } else if ((heldKeys & 4) != 0) {
                                playerAnimState = 33283;
                                aimDirection = 15;
                            } else {
                                playerFacingRight = true;
                                playerAnimState = 33284;
                                aimDirection = 18;
                            }
                        }
                        int tile;
                        if ((tile = getTileAttribute(playerPosX, playerPosY + 4)) != 1) {
                            int moveResult;
                            if ((moveResult = classifyMove(tile, 18, playerPosX, playerPosY, playerState)) != 0) {
                                if (moveResult == 2)
                                    playerState = 0;
                                else if (moveResult == 3)
                                    playerState = 1;
                                playerPosY += 4;
                            }
                        }
                        if (playerPosY > cameraY + 112)
                            scroll(4);
                    }
                    // With no input bits at all, groups 8 and 9 settle into group 10. Example:
                    // 33282 (0x8202) plus 8202 (0x200A) gives 41484 (0xA20C).
                    if (heldKeys == 0) {
                        if (playerAnimState >> 12 == 9) {
                            playerAnimState += 4101;
                        } else if (playerAnimState >> 12 == 8) {
                            playerAnimState += 8202;
                        }
                    }
                    if (getTileAttribute(playerPosX, playerPosY) == 2)
                        beginDying();
                }
            }
            // Cleared every frame, so it must be set again before each call to keep holding the
            // current animation.
            dying = false;
            if (phaseNumber != 1 || stageNumber != 2) {
                updateBoxes(playerPosX, playerPosY, true);
            }
            int closest = -1;
            targetDirection = -1;

            // find the nearest active sprite slot
            for (int slot = 0; slot < (phaseNumber == 0 ? 5 : 1); slot++) {
                if (objectSlots[slot * 5] != 0 && (closestDist == 0 || absolute(playerPosX - objectSlots[slot * 5 + 3]) + absolute(playerPosY - objectSlots[slot * 5 + 4]) < closestDist)) {
                    closestDist = absolute(playerPosX - objectSlots[slot * 5 + 3]) + absolute(playerPosY - objectSlots[slot * 5 + 4]);
                    closest = slot;
                }
            }
            if (closest != -1) {
                // The aim point is 16 px right and below the slot's stored position.
                targetDirection = wrapAngle(directionSector(playerPosX, playerPosY, objectSlots[closest * 5 + 3] + 16, objectSlots[closest * 5 + 4] + 16));
            }
        } else {
            if (playerDead) {
                if (playerCountdown == 0) {
                    // Knockback goes opposite to facing, and only when three heights at the new x
                    // are clear and the player stays 24 px inside the view.
                    int dirX = playerFacingRight ? -1 : 1;
                    int pathClear = (!isSolid(playerPosX + 8 * dirX, playerPosY - 4) && !isSolid(playerPosX + 8 * dirX, playerPosY) && !isSolid(playerPosX + 8 * dirX, playerPosY + 4)) ? 1 : 0;
                    if (playerFacingRight) {
                        if (playerPosX - 24 > cameraX && pathClear != 0)
                            playerPosX -= 4;
                    } else {
                        if (playerPosX + 24 < cameraX + 240 && pathClear != 0)
                            playerPosX += 4;
                    }
                    // The first 8 steps of the death arc rise 8 px each, then the body falls 8 px
                    // per frame until it hits ground or drops 16 px below the view.
                    if (playerAnimStep < 8) {
                        if (!isSolid(playerPosX - 4, playerPosY - 8 - 16) && !isSolid(playerPosX + 4, playerPosY - 8 - 16) && !isSolid(playerPosX + 4, playerPosY - 8 - 16) && playerPosY > cameraY - 8)
                            playerPosY -= 8;
                    } else if (!isSolid(playerPosX - 4, playerPosY) && !isSolid(playerPosX + 4, playerPosY) && !isSolid(playerPosX + 4, playerPosY) && playerPosY <= cameraY + 224 + 16)
                        playerPosY += 8;
                    else {
                        // Example: y 173 becomes 168.
                        if (playerPosY % 8 != 0)
                            playerPosY -= playerPosY % 8; // snap Y to 8-pixel grid on landing
                        // playerAnimStep is capped at the last step while playerDead, so the animation in
                        // use must have more than 11 steps or the respawn countdown never starts.
                        if (playerAnimStep > 10) {
                            if (livesLeft == 0) {
                                changeMode(9);
                                return;
                            }
                            playerCountdown = 30;
                        }
                    }
                } else if (playerCountdown == 1) {
                    if (stageNumber == 4)
                        playerAnimState = 49920;
                    else
                        playerAnimState = 12306;
                    aimDirection = 0;
                    playerAnimStep = 0;
                    playerFacingRight = true;
                    respawning = true;
                    playerDead = false;
                    placeHero();
                    playerCountdown = 60;
                    playerState = 0;
                }
            } else {
                // Bit 32 presses bits 16 and 2 together; its release clears both, even if they
                // were also held on their own.
                if ((heldKeys & 32) != 0) {
                    heldKeys |= 18;
                } else if ((releasedKeys & 32) != 0) {
                    heldKeys &= ~18;
                }
                if (playerAnimState >> 12 == 3) {
                    if (carrierSlot == -1) {
                        playerPosY += 8;
                        if (!respawning) {
                            int enemy;
                            // Checks for a platform 48 px up, where the player stood before the 8
                            // px drop.
                            if ((enemy = findClimbPoint(playerPosX, playerPosY - 8 - 40)) != -1) {
                                playerPosY -= 48;
                                playerAnimState = pickSegment(enemy);
                                if (playerAnimState == 16643) {
                                    playerAnimState = getSlopeType();
                                    // Slope landing: y follows the segment at half a pixel per
                                    // pixel of x. Example: 20 px past segmentPoints[1] on a
                                    // rising slope gives segmentPoints[4]+12.
                                    if (playerAnimState == 16640) {
                                        playerPosY = segmentPoints[4] + 4;
                                    } else if ((playerAnimState != 16641 || !playerFacingRight) && (playerAnimState != 16642 || playerFacingRight)) {
                                        playerPosY = segmentPoints[4] + (playerPosX - segmentPoints[1] + 4) / 2;
                                    } else {
                                        playerPosY = segmentPoints[4] - (playerPosX - segmentPoints[1] - 4) / 2;
                                    }
                                }
                            } else if (isSolid(playerPosX, playerPosY)) {
                                playerPosY = playerPosY / 8 * 8;  // snap to 8-pixel grid on landing
                                playerAnimState = getTerrainType();
                                placeOnSurface();
                            } else if (hitsBoss(playerPosX, playerPosY) && !onVehicle) {
                                playerAnimState = 0;
                                playerPosY = playerPosY / 8 * 8;
                            }
                        }
                    }
                    // The falling state drops back to its base state when none of the four
                    // direction bits is held.
                    if (playerAnimState >> 12 == 3 && (heldKeys & 15) == 0) {
                        playerAnimState = 12306;
                    }

                } else if (playerAnimState == 8463) { // jumping
                    if (carrierSlot == -1) {
                        // playerState is pre-decremented, so a start value of n rises for n-1
                        // frames; two solid cells overhead end the rise early, except in stage 1.
                        if (--playerState > 0) {
                            if (isSolid(playerPosX, playerPosY - 8) && isSolid(playerPosX, playerPosY - 16) && stageNumber != 1)
                                playerState = 0;
                            else
                                playerPosY -= 10;
                        }
                        if (playerState <= 0) {
                            playerPosY += 8;
                            int enemy;
                            // In stage 4 before phase 4, once heroImages[3] is loaded and the fall
                            // reaches y 160, the player is pinned at y 160 in group 12 instead of
                            // landing on terrain.
                            if (stageNumber != 4 || phaseNumber >= 4 || playerPosY < 160 || heroImages[3] == null) {
                                if ((enemy = findClimbPoint(playerPosX, playerPosY - 8)) != -1) {
                                    playerPosY -= 8;
                                    playerAnimState = pickSegment(enemy);
                                    if (playerAnimState == 16643) {
                                        playerAnimState = getSlopeType();
                                        if (playerAnimState == 16640) {
                                            playerPosY = segmentPoints[4] + 4;
                                        } else if ((playerAnimState != 16641 || !playerFacingRight) && (playerAnimState != 16642 || playerFacingRight)) {
                                            playerPosY = segmentPoints[4] + (playerPosX - segmentPoints[1] + 4) / 2;
                                        } else {
                                            playerPosY = segmentPoints[4] - (playerPosX - segmentPoints[1] - 4) / 2;
                                        }
                                    }
                                } else if (isSolid(playerPosX, playerPosY + 24) || hitsBoss(playerPosX, playerPosY + 24) && !onVehicle) {
                                    // Landing on the boss with onVehicle set enters state 23,
                                    // standing 40 px above propSlots[26].
                                    if (onVehicle) {
                                        playerAnimState = 23;
                                        playerPosY = propSlots[26] - 40;
                                        if (bulletsLoaded && currentWeapon == 6)
                                            resetPlayerBullets();
                                    } else {
                                        playerPosY = (playerPosY + 24) / 8 * 8;
                                        playerAnimState = getTerrainType();
                                        placeOnSurface();
                                    }
                                }
                            } else {
                                playerPosY = 160;
                                aimDirection = 0;
                                playerAnimState = 49920;
                                playerFacingRight = true;
                            }
                        }
                    }
                } else if ((heldKeys & 16) != 0) {
                    // Cleared once handled so holding the action bit does not repeat the jump each
                    // frame.
                    heldKeys &= ~16;
                    if (playerAnimState >> 12 == 5) {
                        playerPosX -= (playerFacingRight ? 8 : -8);
                        if ((heldKeys & 1) != 0) {
                            playerAnimState = 8463;
                            playerState = 9;
                        } else if ((heldKeys & 8) != 0 && playerFacingRight || (heldKeys & 4) != 0 && !playerFacingRight) {
                            playerPosX += (playerFacingRight ? 8 : -8);
                        } else {
                            playerPosY += 20;
                            playerAnimState = 12306;
                        }
                    } else if ((heldKeys & 2) != 0 && canDropDown() && (playerAnimState >> 12 == 4 || (heldKeys & 4) == 0 && (heldKeys & 8) == 0)) {
                        if (playerAnimState >> 12 == 4)
                            playerPosY += 40;
                        playerAnimState = 12306;
                        playerPosY += 8;
                        if (onPole) {
                            playerPosY += 8;
                            onPole = false;
                            playerPosX = playerPosX / 4 * 4;
                            playerPosY = playerPosY / 8 * 8;
                        }
                    } else if (!isSolid(playerPosX, playerPosY - 24) || !isSolid(playerPosX, playerPosY - 16)) {
                        if (playerAnimState >> 12 == 4 || playerAnimState >> 12 == 12) {
                            // Jump height depends on the starting group. playerState 9 gives 8
                            // frames of 10 px after a 24 px lift (104 px total); playerState 7
                            // gives 6 frames after 12 px (72 px).
                            playerPosY -= 12;
                            playerState = 7;
                            if (onPole) {
                                onPole = false;
                                playerPosX = playerPosX / 4 * 4;
                                playerPosY = playerPosY / 8 * 8;
                            }
                        } else {
                            playerPosY -= 24;
                            playerState = 9;
                        }
                        playerAnimState = 8463;
                        // Jumping cancels the attack and starts a 30-tick countdown, with x
                        // aligned to 4 px.
                        if (onVehicle) {
                            playerCountdown = 30;
                            playerPosX = playerPosX / 4 * 4;
                            onVehicle = false;
                        }
                        vehicleMoving = false;
                    }
                }
                if (scrollingUp && playerPosY < cameraY + 16) // clamp to the top of the view
                    playerPosY = (cameraY + 16) / 4 * 4;
                if ((heldKeys & 8) == 0 && (heldKeys & 4) == 0) {
                    if ((heldKeys & 1) != 0 && !onVehicle) {
                        aimDirection = 6;
                        switch (playerAnimState >> 12) {
                            case 0:
                                playerAnimState = 12;
                                break;
                            case 3:
                                playerAnimState = 12310;
                                break;
                            case 4:
                                playerAnimState = 16645;
                                break;
                            case 5: {
                                if (!isSolid(playerPosX - (playerFacingRight ? 8 : -8), playerPosY - 20) && !isSolid(playerPosX - (playerFacingRight ? 8 : -8), playerPosY - 28)) {
                                    playerPosY -= 4;
                                    if (scrollingUp && playerPosY < cameraY + 16)
                                        playerPosY = (cameraY + 16) / 4 * 4;
                                }
                                if (findClimbPoint(playerPosX, playerPosY) == -1) {
                                    playerAnimState = 8463;
                                    playerPosY -= 12;
                                    playerState = 7;
                                } else {
                                    playerAnimState = 20744;
                                }
                                break;
                            }
                            case 6:
                                playerAnimState = 24589;
                                break;
                            case 7:
                                playerAnimState = 28686;
                                break;
                            case 12:
                                playerAnimState = 49922;
                                break;
                            default:
                                break;
                        }
                    } else if ((heldKeys & 2) != 0 && !onVehicle) {
                        aimDirection = 18;
                        switch (playerAnimState >> 12) {
                            case 0:
                                if (playerFacingRight) {
                                    aimDirection = 0;
                                } else {
                                    aimDirection = 12;
                                }
                                playerAnimState = 15;
                                break;
                            case 3:
                                playerAnimState = 12307;
                                break;
                            case 4:
                                playerAnimState = 16644;
                                break;
                            case 5:
                                if (!isSolid(playerPosX - (playerFacingRight ? 8 : -8), playerPosY + 20) && !isSolid(playerPosX - (playerFacingRight ? 8 : -8), playerPosY + 28)) {
                                    playerPosY += 4;
                                }
                                playerAnimState = 20744;
                                if (findClimbPoint(playerPosX, playerPosY) == -1 && findClimbPoint(playerPosX, playerPosY + 16) == -1) {
                                    climbSegment = -1;
                                    playerAnimState = 12306;
                                    playerPosY += 40;
                                }
                                break;
                            case 6:
                                if (playerFacingRight) {
                                    aimDirection = 0;
                                } else {
                                    aimDirection = 12;
                                }
                                playerAnimState = 24592;
                                break;
                            case 7:
                                if (playerFacingRight) {
                                    aimDirection = 0;
                                } else {
                                    aimDirection = 12;
                                }
                                playerAnimState = 28689;
                                break;
                            case 12:
                                playerAnimState = 49926;
                                break;
                            default:
                                break;
                        }
                    } else if ((heldKeys & 16) == 0) {
                        // recoil is leftward momentum while onVehicle is set. Each frame it
                        // shrinks by one and pushes the player recoil/2 px left;
                        // propSlots[25] moves by the same amount so both stay in step.
                        if (recoil > 0) {
                            if (onVehicle) {
                                recoil--;
                                if (playerPosX > cameraX + 24 && recoil > 2) {
                                    playerPosX -= recoil / 2;
                                    propSlots[25] -= recoil / 2;
                                }
                                vehicleMoving = true;
                            } else {
                                recoil = 0;
                            }
                        } else {
                            vehicleMoving = false;
                        }
                        if (playerAnimState >> 12 == 5) {
                            playerAnimState = 20745;
                            if (playerFacingRight) {
                                aimDirection = 12;
                            } else {
                                aimDirection = 0;
                            }
                        } else if (playerAnimState >> 12 == 4) {
                            playerAnimState = 16643;
                            if (playerFacingRight) {
                                aimDirection = 0;
                            } else {
                                aimDirection = 12;
                            }
                        } else if (playerAnimState >> 12 == 12) {
                            aimDirection = 0;
                            playerAnimState = 49920;
                        } else {
                            if (playerFacingRight) {
                                aimDirection = 0;
                            } else {
                                aimDirection = 12;
                            }
                            if (playerAnimState >> 12 == 0 && !onVehicle) {
                                if (playerAnimState == 8463 || isSolid(playerPosX, playerPosY) || hitsBoss(playerPosX, playerPosY + 2)) {
                                    playerAnimState = 0;
                                } else {
                                    playerAnimState = 12306;
                                }
                            } else if (playerAnimState >> 12 == 6) {
                                playerAnimState = 24580;
                            } else if (playerAnimState >> 12 == 7) {
                                playerAnimState = 28680;
                            }
                        }
                    }
                } else if (onVehicle) {
                    if (recoil > 0) {
                        recoil--;
                        if (playerPosX > cameraX + 24 && recoil > 2) {
                            playerPosX -= recoil / 2;
                            propSlots[25] -= recoil / 2;
                        }
                        vehicleMoving = true;
                    } else {
                        if (playerAnimState == 23 && recoil == 0) {
                            if ((heldKeys & 8) != 0) {
                                if (playerPosX < cameraX + 240 - 24 && !isSolid(playerPosX + 48, playerPosY - 8)) {
                                    playerPosX += 4;
                                    propSlots[25] += 4;
                                    vehicleMoving = true;
                                }
                            } else if (playerPosX > cameraX + 24) {
                                playerPosX -= 4;
                                propSlots[25] -= 4;
                                vehicleMoving = true;
                            } else {
                                vehicleMoving = false;
                            }
                        }
                    }
                } else {
                    if (playerAnimState >> 12 == 5) {
                        if ((heldKeys & 8) != 0) {
                            aimDirection = 0;
                            if (playerFacingRight) {
                                playerAnimState = 20746;
                            } else {
                                playerAnimState = 20745;
                            }
                            // Group 5 exits at the top onto a fixed group 4 spot in stage 3 phase
                            // 4. These x and y values must match the reverse moves in the stage 3
                            // phase 4 block further down.
                            if (stageNumber == 3 && phaseNumber == 4 && playerPosY <= 74 && playerPosX <= 4304) {
                                playerPosX = 4312;
                                playerPosY = 52;
                                playerAnimState = 16640;
                                climbSegment = findClimbPoint(playerPosX, playerPosY);
                            }
                        } else {
                            aimDirection = 12;
                            if (playerFacingRight) {
                                playerAnimState = 20745;
                            } else {
                                playerAnimState = 20746;
                            }
                            if (stageNumber == 3 && phaseNumber == 4 && playerPosY <= 74 && playerPosX >= 4528) {
                                playerPosX = 4520;
                                playerPosY = 52;
                                playerAnimState = 16640;
                                climbSegment = findClimbPoint(playerPosX, playerPosY);
                            }
                        }
                    } else {
                        boolean wasFacingRight = playerFacingRight;
                        int dir;
                        if ((heldKeys & 8) != 0) {
                            playerFacingRight = true;
                            aimDirection = 0;
                            dir = 1;
                        } else {
                            playerFacingRight = false;
                            aimDirection = 12;
                            dir = -1;
                        }
                        // Turning around swaps groups 6 and 7, because group 6 climbs 2 px and
                        // group 7 descends 2 px per 4 px step below; the same slope reverses when
                        // faced the other way.
                        if (wasFacingRight ^ playerFacingRight) {
                            if (playerAnimState >> 12 == 6) {
                                playerAnimState = 28680;
                            } else if (playerAnimState >> 12 == 7) {
                                playerAnimState = 24580;
                            }
                        }
                        if (playerAnimState >> 12 == 0) {
                            int terrain;
                            if ((terrain = getTerrainType()) != 0) {
                                playerAnimState = terrain;
                                placeOnSurface();
                            }
                        } else if (playerAnimState >> 13 == 3) {
                            playerAnimState = getTerrainType();
                        }
                        if (onPole) {
                            if ((heldKeys & 2) == 0 && (heldKeys & 1) == 0) {
                                int slideDir;
                                if ((heldKeys & 8) != 0) {
                                    if (playerPosX > sceneryLayers[1][heldPole * 6 + 1]) {
                                        slideDir = poleOffset > 0 ? 1 : -1;
                                    } else {
                                        slideDir = poleOffset > 0 ? -1 : 1;
                                    }
                                } else if (playerPosX > sceneryLayers[1][heldPole * 6 + 1]) {
                                    slideDir = poleOffset > 0 ? -1 : 1;
                                } else {
                                    slideDir = poleOffset > 0 ? 1 : -1;
                                }
                                // The minimum offset is 8 px when sceneryLayers[1][heldPole*6+3] is
                                // odd and 16 px when even. Example: 5 gives (2-1)*8 = 8, 4 gives
                                // 16.
                                if (absolute(poleOffset) >= (2 - sceneryLayers[1][heldPole * 6 + 3] % 2) * 8) {
                                    poleOffset += 4 * slideDir;
                                    playerAnimState = 16640;
                                }
                                if (absolute(poleOffset) < (2 - sceneryLayers[1][heldPole * 6 + 3] % 2) * 8) {
                                    poleOffset = (2 - sceneryLayers[1][heldPole * 6 + 3] % 2) * (poleOffset > 0 ? 8 : -8);
                                } else if (absolute(poleOffset) > sceneryLayers[1][heldPole * 6 + 3] * 8) {
                                    playerPosY += 40;
                                    playerAnimState = 12306;
                                    playerPosY += 8;
                                    onPole = false;
                                }
                            }
                        } else {
                            int slopeStartX = -1;
                            boolean canMove;
                            if (playerAnimState == 8463) { // jump
                                canMove = !(isSolid(playerPosX + 8 * dir, playerPosY) && isSolid(playerPosX + 8 * dir, playerPosY + 8) && isSolid(playerPosX + 8 * dir, playerPosY + 16));
                            } else if (playerAnimState >> 12 == 4) {
                                canMove = !isSolid(playerPosX + 8 * dir, playerPosY + 8) && !isSolid(playerPosX + 8 * dir, playerPosY + 16) && (heldKeys & 2) == 0 && (heldKeys & 1) == 0;
                                playerAnimState = getSlopeType();
                                slopeStartX = playerPosX;
                            } else {
                                canMove = !isSolid(playerPosX + 8 * dir, playerPosY - 16);
                            }
                            // The boss blocks walking, and so does any entry in carrierSlot.
                            canMove &= !hitsBoss(playerPosX + 4 * dir, playerPosY - 4) && carrierSlot == -1;
                            if (playerFacingRight) {
                                // Stage 3 phase 4 lets the player walk past the usual 24 px
                                // margins at the view edges.
                                if ((playerPosX < cameraX + 240 - 24 || stageNumber == 3 && phaseNumber == 4) && canMove) {
                                    playerPosX += 4;
                                    if (playerAnimState >> 12 == 6) {
                                        playerPosY -= 2;
                                        playerAnimState = 24581;
                                    } else if (playerAnimState >> 12 == 7) {
                                        playerPosY += 2;
                                        playerAnimState = 28681;
                                    }
                                }
                            } else if ((playerPosX > cameraX + 24 || stageNumber == 3 && phaseNumber == 4) && canMove) {
                                playerPosX -= 4;
                                if (playerAnimState >> 12 == 6) {
                                    playerPosY -= 2;
                                    playerAnimState = 24581;
                                } else if (playerAnimState >> 12 == 7) {
                                    playerPosY += 2;
                                    playerAnimState = 28681;
                                }
                            }
                            int segment;
                            if (playerAnimState >> 12 == 4) {
                                // Slope height changes only when the step actually moved the
                                // player.
                                if (slopeStartX != playerPosX) {
                                    if (playerAnimState == 16641) {
                                        playerPosY -= 2;
                                    } else if (playerAnimState == 16642) {
                                        playerPosY += 2;
                                    } else {
                                        playerPosY = climbPoints[climbSegment * 2 + 1] + 4;
                                    }
                                }
                                if ((climbSegment = findClimbPoint(playerPosX, playerPosY - 4)) == -1) {
                                    climbSegment = -1;
                                    playerAnimState = 12306;
                                    playerPosY += 40;
                                }
                                // Reverse of the stage 3 phase 4 group 5 exit above; keep both
                                // sets of coordinates in step.
                                if (stageNumber == 3 && phaseNumber == 4 && bossAwake) {
                                    if (playerPosX <= 4312 && !playerFacingRight) {
                                        playerPosX = 4304;
                                        playerPosY = 72;
                                        playerAnimState = 20744;
                                        climbSegment = findClimbPoint(playerPosX, playerPosY);
                                    } else if (playerPosX >= 4520 && playerFacingRight) {
                                        playerPosX = 4528;
                                        playerPosY = 72;
                                        playerAnimState = 20744;
                                        climbSegment = findClimbPoint(playerPosX, playerPosY);
                                    }
                                }
                            } else if (playerAnimState >> 12 == 3 && (segment = findClimbPoint(playerPosX + 8 * dir, playerPosY - 8)) != -1 && (heldKeys & 16) == 0) {
                                if (pickSegment(segment) == 20745) {
                                    playerPosY -= 24;
                                    playerPosX += 8 * dir;
                                    // aimDirection uses 0 with facing right and 12 with facing left;
                                    // XOR with 12 swaps the two.
                                    aimDirection = (byte) (aimDirection ^ 12);
                                    if (playerFacingRight) {
                                        playerPosX = climbPoints[climbSegment * 2] - 4;
                                    } else {
                                        playerPosX = climbPoints[climbSegment * 2] + 4;
                                    }
                                    playerAnimState = 20745;
                                }
                            } else if ((segment = findClimbPoint(playerPosX + 8 * dir, playerPosY - 8)) != -1 && (heldKeys & 16) == 0) {
                                if (playerAnimState >> 12 == 0 || playerAnimState >> 13 == 3) {
                                    playerPosY -= 24;
                                }
                                playerAnimState = pickSegment(segment);
                                if (playerAnimState == 20745) {
                                    aimDirection = (byte) (aimDirection ^ 12);
                                    if (playerFacingRight) {
                                        playerPosX = climbPoints[climbSegment * 2] - 4;
                                    } else {
                                        playerPosX = climbPoints[climbSegment * 2] + 4;
                                    }
                                }
                                if (playerAnimState == 16643) {
                                    playerAnimState = getSlopeType();
                                    if (playerAnimState == 16640) {
                                        playerPosY = segmentPoints[4] + 4;
                                    } else if ((playerAnimState != 16641 || !playerFacingRight) && (playerAnimState != 16642 || playerFacingRight)) {
                                        playerPosY = segmentPoints[4] + (playerPosX - segmentPoints[1] + 4) / 2;
                                    } else {
                                        playerPosY = segmentPoints[4] - (playerPosX - segmentPoints[1] - 4) / 2;
                                    }
                                }
                            } else {
                                if (playerAnimState >> 13 == 3) {
                                    if (getTerrainType() == 0 && !isSolid(playerPosX, playerPosY) && !isSolid(playerPosX, playerPosY + 8)) {
                                        playerAnimState = 12306;
                                    }
                                } else if (playerAnimState != 8463 && playerAnimState >> 12 != 12 && !isSolid(playerPosX, playerPosY + 2) && !hitsBoss(playerPosX, playerPosY + 2)) {
                                    playerAnimState = 12306;
                                }
                            }
                        }
                    }
                    // State 0 is only a marker; it becomes 1 before the animation lookup.
                    if (playerAnimState == 0) {
                        playerAnimState = 1;
                    }
                    if ((heldKeys & 1) != 0) {
                        if (aimDirection == 0) {
                            aimDirection = 2;
                        } else {
                            aimDirection = 10;
                        }
                        if (currentWeapon == 3 || currentWeapon == 6 || playerAnimState >> 13 == 2) {
                            aimDirection = wrapAngle(aimDirection);
                        }
                        switch (playerAnimState >> 12) {
                            case 0:
                                playerAnimState = 2;
                                break;
                            case 3:
                                playerAnimState = 12308;
                                break;
                            case 4:
                                playerAnimState = 16646;
                                break;
                            case 5:
                                if (aimDirection == 9) {
                                    if (playerFacingRight) {
                                        playerAnimState = 20747;
                                    } else {
                                        playerAnimState = 20749;
                                    }
                                } else if (playerFacingRight) {
                                    playerAnimState = 20749;
                                } else {
                                    playerAnimState = 20747;
                                }
                                break;
                            case 6:
                                playerAnimState = 24582;
                                break;
                            case 7:
                                playerAnimState = 28682;
                                break;
                            case 12:
                                if (playerFacingRight) {
                                    playerAnimState = 49921;
                                } else {
                                    playerAnimState = 49923;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ((heldKeys & 2) != 0) {
                        if (aimDirection == 0) {
                            aimDirection = 22;
                        } else {
                            aimDirection = 14;
                        }
                        if (currentWeapon == 3 || currentWeapon == 6 || playerAnimState >> 13 == 2) {
                            aimDirection = wrapAngle(aimDirection);
                        }
                        switch (playerAnimState >> 12) {
                            case 0:
                                playerAnimState = 3;
                                break;
                            case 3:
                                playerAnimState = 12309;
                                break;
                            case 4:
                                playerAnimState = 16647;
                                break;
                            case 5: {
                                if (aimDirection == 15) {
                                    if (playerFacingRight) {
                                        playerAnimState = 20748;
                                    } else {
                                        playerAnimState = 20750;
                                    }
                                    break;
                                }
                                if (playerFacingRight) {
                                    playerAnimState = 20750;
                                } else {
                                    playerAnimState = 20748;
                                }
                                break;
                            }
                            case 6:
                                playerAnimState = 24583;
                                break;
                            case 7:
                                playerAnimState = 28683;
                                break;
                            case 12: {
                                if (playerFacingRight) {
                                    playerAnimState = 49927;
                                } else {
                                    playerAnimState = 49925;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (playerAnimState >> 12 == 0) {
                        playerAnimState = 1;
                    } else if (playerAnimState >> 12 == 12) {
                        if (playerFacingRight) {
                            playerAnimState = 49920;
                        } else {
                            playerAnimState = 49924;
                        }
                    }
                }
                if (playerAnimState >> 12 == 0 && stageNumber == 6 && phaseNumber == 1 && isSolid(playerPosX, playerPosY - 4)) {
                    playerPosY -= 4;
                }
                if (respawning) {
                    if (stageNumber == 4 && phaseNumber < 4) {
                        if (playerCountdown > 30) {
                            // Respawn entry for stage 4 below phase 4, driven by playerCountdown
                            // counting down from 60. Example: at 60 x is cameraX-20, at 50
                            // cameraX+180, at 40 cameraX+120, and control returns at 30.
                            if (playerCountdown >= 50) {
                                playerPosX = cameraX - 2 * (50 - playerCountdown) * (50 - playerCountdown) + 180;
                            } else {
                                playerPosX = cameraX + 180 - (50 - playerCountdown) * 6;
                            }
                            playerPosY = 160;
                            aimDirection = 0;
                            playerAnimState = 49920;
                        } else {
                            respawning = false;
                        }
                    } else if (playerCountdown > 56 && playerAnimState >> 12 == 3) {
                        playerPosY -= 12;
                    } else {
                        respawning = false;
                    }
                }
                // bob vertically along a sine over a 24-tick cycle
                if (playerAnimState >> 12 == 12) {
                    playerFacingRight = true;
                    int tick = absolute(gameTick % 24);
                    playerPosY -= sine((tick + 23) % 24) * 6 / 1000;
                    playerPosY += sine(tick) * 6 / 1000;
                }
                if (stageNumber != 4) {
                    if (playerPosX - cameraX > 120 && !scrollingUp) {
                        scroll(1);
                    } else if (scrollingUp && playerPosY < cameraY + 84 && (stageNumber != 3 || phaseNumber != 1 || cameraY <= 1280) && (stageNumber != 6 || phaseNumber != 2 || cameraY > 128)) {
                        scroll(2);
                    }
                }
                // Group 4 dies 16 px sooner than other states.
                if (playerPosY > cameraY + 224 || playerPosY > cameraY + 224 - 16 && playerAnimState >> 12 == 4) {
                    beginDying();
                }
            }
            if (stageNumber == 4) {
                backdropX += 24;
                // Equality test: backdropX must reach exactly 11280 (470 steps of 24), so it only
                // fires if it started at a multiple of 24.
                if (backdropX == 11280) {
                    backdropIndex = 2;
                }
            }
        }
        // barrierActive is cleared only once the countdown has reached 0.
        if (playerCountdown > 0)
            playerCountdown--;
        else
            barrierActive = false;
        // The player never stays less than 24 px from the left edge of the view, except in stage 3
        // phase 4; a slide in progress is cancelled by dropping the player 48 px.
        if (playerPosX < cameraX + 24 && (stageNumber != 3 || phaseNumber != 4)) {
            playerPosX = cameraX + 24;
            if (onPole) {
                playerPosY += 40;
                playerAnimState = 12306;
                playerPosY += 8;
                onPole = false;
            }
            // While in state 23, propSlots[25] must follow playerPosX, so a clamp here
            // moves it too.
            if (playerAnimState == 23)
                propSlots[25] = (short)(playerPosX - 4);
        }
        // While dying outside active mode the sequence stops on its last step instead of looping,
        // and playerAnimStep doubles as the death-arc tick count.
        if (playerDead && !overheadStage) {
            if(playerAnimStep < heroAnims[playerAnimState >> 8 & 0xf][playerAnimState & 0xff].length - 1)
                playerAnimStep++;
        } else {
            playerAnimStep = ++playerAnimStep >= heroAnims[playerAnimState >> 8 & 0xf][playerAnimState & 0xff].length ? 0 : playerAnimStep;
        }
        // Masking with 0xff reads the stored byte as 0-255, so frame numbers above 127 do not come
        // out negative.
        playerSpriteFrame = heroAnims[playerAnimState >> 8 & 0xf][playerAnimState & 0xff][playerAnimStep] & 0xff;
    }

    public void drawHero(Graphics g) {
        // While heroLocked and playerDead are both clear, the hero is hidden whenever
        // playerCountdown % 3 == 1, which makes it blink. While playerDead and overheadStage are set,
        // it stays hidden for the first 10 ticks.
        if ((!this.heroLocked && !this.playerDead && this.playerCountdown % 3 == 1)
                || (this.playerDead && this.playerCountdown < 10 && this.overheadStage)) {
            return;
        }
        if (this.stageNumber == 2 && this.layersInFront
                && ((this.drawingLowerLevel && this.playerState == 1) || (!this.drawingLowerLevel && this.playerState == 0))) {
            return;
        }
        // playerAnimState packs the sheet into bits 8 to 11 and the animation into the low 8 bits. For
        // example, 45583 (0xB20F) gives sheet 2, animation 15, and 16643 (0x4103) gives sheet 1,
        // animation 3.
        int sheet = this.playerAnimState >> 8 & 15;
        int anim = this.playerAnimState & 255;
        if (this.stageNumber == 4 && this.phaseNumber < 4 && this.playerAnimState == 8463 && this.heroImages[3] != null) {
            int x = this.playerPosX * 1 - this.heroClips[3][30] / 2;
            // The overlay bobs with a 24-frame period around y 156; the sine result is scaled by
            // 6/1000.
            int y = (160 + sine(absolute(this.gameTick % 24)) * 6 / 1000 - 4) * 1;
            g.setClip(x, y, this.heroClips[3][30], this.heroClips[3][31]);
            g.drawImage(this.heroImages[3], x - (this.heroClips[3][28] & 255), y - (this.heroClips[3][29] & 255), 0);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        int step;
        int frame;
        if (!this.bulletsLoaded) {
            // When bulletsLoaded is clear (not firing), the step is rounded down to an even value,
            // so each frame is held for two steps (5 becomes 4). Firing uses every step.
            step = this.playerAnimStep / 2 * 2;
        } else {
            step = this.playerAnimStep;
        }
        frame = this.heroAnims[sheet][anim][step] & 255;
        byte[] parts = this.heroFrames[sheet][frame];
        for (int index = 0; index < this.heroFrames[sheet][frame].length / 3; ++index) {
            int rect = this.heroFrames[sheet][frame][index * 3] * 4;
            int x = (this.playerPosX - this.cameraX) * 1 + parts[index * 3 + 1] - 0;
            int y = (this.playerPosY - this.cameraY) * 1 + parts[index * 3 + 2] - 0;
            if (this.playerFacingRight) {
                g.setClip(x, y, this.heroClips[sheet][rect + 2], this.heroClips[sheet][rect + 3]);
                g.drawImage(this.heroImages[sheet], x - (this.heroClips[sheet][rect + 0] & 255), y - (this.heroClips[sheet][rect + 1] & 255), 0);
            } else {
                // mirrored part
                drawDirect(g, this.heroImages[sheet], this.heroClips[sheet][rect + 0] & 255, this.heroClips[sheet][rect + 1] & 255, this.heroClips[sheet][rect + 2], this.heroClips[sheet][rect + 3], 2, x - (this.heroClips[sheet][rect + 2] + parts[index * 3 + 1] * 2), y, 0);
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean checkRectCollision(int left, int right, int top, int bottom) {
        if (this.playerFacingRight) {
            // heroBoxes holds 4 offsets per playerSpriteFrame index: left, top, right and
            // bottom. When facing left, left and right are negated and swapped, so left stays at
            // or below right.
            return this.intersects(left, right, top, bottom, this.playerPosX + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 0], this.playerPosX + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 2], this.playerPosY + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 1], this.playerPosY + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 3]);
        } else {
            return this.intersects(left, right, top, bottom, this.playerPosX - this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 2], this.playerPosX - this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 0], this.playerPosY + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 1], this.playerPosY + this.heroBoxes[this.playerAnimState >> 8 & 15][this.playerSpriteFrame * 4 + 3]);
        }

    }

    public void beginDying() {
        // Runs once per death. The playerDead flag blocks repeats until something clears it.
        if(bossCounter >= 0&&!this.playerDead){
            this.playerDead = true;
            this.playerAnimStep = 0;
            this.playerCountdown = 0;
            // difficultyLevel (the difficulty) 0 gives 3 and 2 gives 1.
            this.bombs = (byte)(3 - this.difficultyLevel);
            if(this.currentWeapon == 6) {
                this.resetPlayerBullets();
            }
            if(this.firstWeaponSelected) {
                this.firstWeapon = 1;
            } else {
                this.secondWeapon = 1;
            }
            this.currentWeapon = 1;
            if(this.overheadStage) {
                this.playerAnimState = 45583;
            } else {
                this.playerAnimState = 4368;
            }

            --this.livesLeft;
        }
    }
    /**
     * Segment 0 is moved to 1 and the last segment to the one before it, so both neighbours exist.
     * climbPoints therefore needs at least three (x, y) pairs.
     */
    public int pickSegment(int segment) {
        if(segment == 0) {
            ++segment;
        } else if (segment == this.climbPoints.length / 2 - 1) {
            --segment;
        }

        this.segmentPoints[0] = this.climbPoints[(segment - 1) * 2];
        this.segmentPoints[1] = this.climbPoints[segment * 2];
        this.segmentPoints[2] = this.climbPoints[(segment + 1) * 2];
        this.segmentPoints[3] = this.climbPoints[(segment - 1) * 2 + 1];
        this.segmentPoints[4] = this.climbPoints[segment * 2 + 1];
        this.segmentPoints[5] = this.climbPoints[(segment + 1) * 2 + 1];
        this.climbSegment = segment;
        // A neighbour directly above or below (same x, y within 8) gives 20745. Both other
        // outcomes return 16643.
        if((this.segmentPoints[0] == this.segmentPoints[1] && this.absolute(this.segmentPoints[3] - this.segmentPoints[4]) <= 8) || (this.segmentPoints[2] == this.segmentPoints[1] && this.absolute(this.segmentPoints[5] - this.segmentPoints[4]) <= 8)) {
            if(this.stageNumber == 3 && this.playerPosX >= 4296 && this.playerPosX <= 4304 && !this.bossAwake) {
                this.playerPosX = this.climbPoints[this.climbSegment * 2] + 4;
                this.playerFacingRight = false;
            }

            return 20745;
        } else if((this.segmentPoints[3] == this.segmentPoints[4] && this.absolute(this.segmentPoints[0] - this.segmentPoints[1]) <= 8) || (this.segmentPoints[5] == this.segmentPoints[4] && this.absolute(this.segmentPoints[2] - this.segmentPoints[1]) <= 8)) {
            return 16643;
        } else {
            return 16643;
        }
    }

    public int getSlopeType() {
        try {
            this.segmentPoints[0] = this.climbPoints[(this.climbSegment - 1) * 2];
            this.segmentPoints[1] = this.climbPoints[this.climbSegment * 2];
            this.segmentPoints[2] = this.climbPoints[(this.climbSegment + 1) * 2];
            this.segmentPoints[3] = this.climbPoints[(this.climbSegment - 1) * 2 + 1];
            this.segmentPoints[4] = this.climbPoints[this.climbSegment * 2 + 1];
            this.segmentPoints[5] = this.climbPoints[(this.climbSegment + 1) * 2 + 1];
            if(this.playerFacingRight) {
                // A ramp segment steps 8 in x and 4 in y, which is a 2:1 slope. Facing direction
                // swaps which neighbour is checked, so 16641 and 16642 keep the same meaning when
                // mirrored.
                if(this.segmentPoints[2] - this.segmentPoints[1] == 8 && this.segmentPoints[4] - this.segmentPoints[5] == 4) {
                    return 16641;
                } else if(this.segmentPoints[1] - this.segmentPoints[0] == 8 && this.segmentPoints[4] - this.segmentPoints[3] == 4) {
                    return 16642;
                } else {
                    return 16640;
                }
            } else if(this.segmentPoints[1] - this.segmentPoints[0] == 8 && this.segmentPoints[4] - this.segmentPoints[3] == 4) {
                return 16641;
            } else if(this.segmentPoints[2] - this.segmentPoints[1] == 8 && this.segmentPoints[4] - this.segmentPoints[5] == 4) {
                return 16642;
            } else {
                return 16640;
            }
        } catch (Exception e) {
            this.playerPosY += 40;
            return 12306;
        }
    }

    public int getTerrainType() {
        int slope = 0;
        if(this.stageNumber == 1) {
            if(this.playerPosY <= 152) {
                if((this.playerPosX < 5024 || this.playerPosX > 5088) && (this.playerPosX < 5312 || this.playerPosX > 5376)) {
                    if(this.playerPosX >= 5440 && this.playerPosX <= 5504) {
                        slope = 2;
                    }
                } else {
                    slope = 1;
                }
            }
        } else if(this.stageNumber == 3) {
            if((this.playerPosX < 288 || this.playerPosX > 352) && (this.playerPosX < 672 || this.playerPosX > 736) && (this.playerPosX < 4488 || this.playerPosX > 4528 || this.playerPosY < 192)) {
                if((this.playerPosX >= 1052 && this.playerPosX <= 1116) || (this.playerPosX >= 1148 && this.playerPosX <= 1212) || (this.playerPosX >= 4304 && this.playerPosX <= 4336 && this.playerPosY >= 192)) {
                    slope = 2;
                }
            } else {
                slope = 1;
            }
        } else if(this.stageNumber == 6) {
            if((this.playerPosX < 256 || this.playerPosX > 320) && (this.playerPosX < 576 || this.playerPosX > 640) && (this.playerPosX < 992 || this.playerPosX > 1056) && (this.playerPosX < 1440 || this.playerPosX > 1536) && (this.playerPosX < 1696 || this.playerPosX > 1760) && (this.playerPosX < 1792 || this.playerPosX > 1824)) {
                if((this.playerPosX < 488 || this.playerPosX > 552) && (this.playerPosX < 680 || this.playerPosX > 744) && (this.playerPosX < 1120 || this.playerPosX > 1192)) {
                    slope = 0;
                } else {
                    slope = 2;
                }
            } else {
                slope = 1;
            }
        }

        if(slope == 0) {
            return 0;
        } else if((slope != 1 || !this.playerFacingRight) && (slope != 2 || this.playerFacingRight)) {
            return 28680;
        } else {
            return 24580;
        }
    }

    public void placeOnSurface() {
        if(this.playerAnimState == 0) {
            int y = this.playerPosY - 1;
            // The hero climbs in 8-px steps while the point is solid. Reaching the camera top
            // counts as no surface, so the hero steps back 4 px against its facing and switches to
            // state 12306.
            while(this.isSolid(this.playerPosX, y)) {
                y -= 8;
            }

            if(y <= this.cameraY) {
                this.playerAnimState = 12306;
                if(this.playerFacingRight) {
                    this.playerPosX -= 4;
                } else {
                    this.playerPosX += 4;
                }
            } else {
                // One pixel below the first free point puts the hero back on the top of the solid
                // tile.
                this.playerPosY = y + 1;
            }

        } else {
            // Branches are picked by upper x bounds only, so playerPosX must lie inside one
            // of the ranges that getTerrainType reports. For example, stage 1 at x 5056 gives
            // 144 - 16 = 128.
            if(this.stageNumber == 1) {
                if(this.playerPosX <= 5088) {
                    this.playerPosY = 144 - (this.playerPosX - 5024) / 2;
                } else if(this.playerPosX <= 5376) {
                    this.playerPosY = 144 - (this.playerPosX - 5312) / 2;
                } else {
                    this.playerPosY = 112 + (this.playerPosX - 5440) / 2;
                }
            } else if(this.stageNumber == 3) {
                if(this.playerPosX <= 352) {
                    this.playerPosY = 2224 - (this.playerPosX - 288) / 2;
                } else if(this.playerPosX <= 736) {
                    this.playerPosY = 2224 - (this.playerPosX - 672) / 2;
                } else if(this.playerPosX <= 1116) {
                    this.playerPosY = 2160 + (this.playerPosX - 1052) / 2;
                } else if(this.playerPosX <= 1212) {
                    this.playerPosY = 2192 + (this.playerPosX - 1148) / 2;
                } else if(this.playerPosX <= 4336) {
                    this.playerPosY = 192 + (this.playerPosX - 4304) / 2;
                } else {
                    this.playerPosY = 208 - (this.playerPosX - 4488) / 2;
                }
            } else if(this.stageNumber == 6) {
                if(this.playerPosX <= 320) {
                    this.playerPosY = 664 - (this.playerPosX - 256) / 2;
                } else if(this.playerPosX <= 552) {
                    this.playerPosY = 632 + (this.playerPosX - 488) / 2;
                } else if(this.playerPosX <= 640) {
                    this.playerPosY = 664 - (this.playerPosX - 576) / 2;
                } else if(this.playerPosX <= 744) {
                    this.playerPosY = 632 + (this.playerPosX - 680) / 2;
                } else if(this.playerPosX <= 1056) {
                    this.playerPosY = 696 - (this.playerPosX - 992) / 2;
                } else if(this.playerPosX <= 1192) {
                    this.playerPosY = 660 + (this.playerPosX - 1120) / 2;
                } else if(this.playerPosX <= 1536) {
                    this.playerPosY = 680 - (this.playerPosX - 1440) / 2;
                } else if(this.playerPosX <= 1760) {
                    this.playerPosY = 696 - (this.playerPosX - 1696) / 2;
                } else {
                    this.playerPosY = 648 - (this.playerPosX - 1792) / 2;
                }
            }

        }
    }

    public boolean canDropDown() {
        if(this.stageNumber == 4 && this.phaseNumber < 4) {
            return false;
        } else {
            // The row is snapped to the 8-px grid (y 21 becomes 16). Ground counts only if both
            // the row 8 below and the row 16 below are solid.
            int rowY = this.playerPosY / 8 * 8;
            // The values 28680 and 24580 returned by getTerrainType both have bits 13 and up equal
            // to 3. So this branch covers those states, and stage 1 always treats them as a gap.
            if(this.playerAnimState >> 13 == 3) {
                if(this.stageNumber == 1) {
                    return true;
                }

                return false;
            } else if(this.isSolid(this.playerPosX, rowY + 16) && this.isSolid(this.playerPosX, rowY + 8)) {
                return false;
            } else if(this.hitsBoss(this.playerPosX, this.playerPosY + 2)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void placeHero() {
        if (this.overheadStage) {
            this.playerPosX = this.savedPlayerX;
            this.playerPosY = this.savedPlayerY;
            if (getTileAttribute(this.playerPosX, this.playerPosY) == 2) {
                // search alternately below and above for a free tile row
                int step;
                // The search tries offsets +16, -16, +24, -24 and so on, because Java division
                // truncates toward zero: step 5 gives -5 / 2 * 8 = -16. The loop has no bound and
                // ends only when a tile with attribute 0 is found.
                for (step = 4; getTileAttribute(this.playerPosX, this.playerPosY + ((step % 2 == 0) ? 1 : -1) * step / 2 * 8) != 0; step++) {
                }
                this.playerPosY += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                // The camera moves by the same amount and the background is redrawn, so the hero
                // keeps its place on screen.
                this.cameraY += ((step % 2 == 0) ? 1 : -1) * step / 2 * 8;
                drawBackground(this.cameraX, this.cameraY);
            }
            return;
        }

        // Without a checkpoint the hero appears at a fixed screen offset. The per-stage rules
        // below then push playerPosX out of the listed x ranges or adjust y.
        this.playerPosX = this.cameraX + 56;
        this.playerPosY = this.cameraY + 144;

        if (this.stageNumber == 1) {
            if (this.playerPosX > 5192) {
                this.playerPosY -= 24;
            }
            if (this.playerPosX > 4992 && this.playerPosX < 5028) this.playerPosX = 5028;
            else if (this.playerPosX > 5040 && this.playerPosX < 5128) this.playerPosX = 5128;
            else if (this.playerPosX > 5164 && this.playerPosX < 5196) this.playerPosY = this.cameraY + 44;
            else if (this.playerPosX > 5192 && this.playerPosX < 5216) this.playerPosX = 5216;
            else if (this.playerPosX > 5584 && this.playerPosX < 5600) this.playerPosX = 5600;
            else if (this.playerPosX > 5632 && this.playerPosX < 5664) this.playerPosX = 5664;
            else if (this.playerPosX > 5856 && this.playerPosX < 5888) this.playerPosX = 5888;
            else if (this.playerPosX > 5952 && this.playerPosX < 5968) this.playerPosX = 5968;
            else if (this.playerPosX > 6368 && this.playerPosX < 6432) {
                this.playerPosX = 6424;
                this.playerPosY = this.cameraY + 108;
            }
            else if ((this.playerPosX > 5312 && this.playerPosX < 5568)
                    || (this.playerPosX > 6112 && this.playerPosX < 6272)
                    || (this.playerPosX > 6424 && this.playerPosX < 6560)) {
                this.playerPosY = this.cameraY + 100;
            }
        } else if (this.stageNumber == 3) {
            if (this.playerPosX > 1392 && this.playerPosX < 2304) {
                this.playerPosY -= 100;
            } else if (this.phaseNumber == 0) {
                this.playerPosY -= 32;
            }

            if (this.playerPosX > 408 && this.playerPosX < 516) {
                this.playerPosX = 488;
                this.playerPosY = this.cameraY + 44;
            } else if (this.playerPosX > 512 && this.playerPosX < 564) {
                this.playerPosX = 572;
            } else if (this.playerPosX > 948 && this.playerPosX < 1056) {
                this.playerPosX = 1032;
                this.playerPosY = this.cameraY + 72;
            } else if (this.playerPosX > 2448 && this.playerPosX < 2512) {
                this.playerPosX = 2516;
            } else if (this.playerPosX > 3712 && this.playerPosX < 3904) {
                this.playerPosY -= 32;
                this.playerPosX = 3904;
            } else if (this.playerPosX > 3968 && this.playerPosX < 4000) {
                this.playerPosX = 4000;
            } else if (this.phaseNumber == 1 && this.cameraY < 1880) {
                this.playerPosX = this.cameraX + 208;
                this.playerPosY = this.cameraY + 120;
                if (this.playerPosY > 956) {
                    this.playerAnimState = 20744;
                    this.climbSegment = findClimbPoint(this.playerPosX, this.playerPosY);
                }
            } else if (this.phaseNumber == 3 && this.scrollingUp) {
                this.playerPosX -= 8;
                int y = this.playerPosY + 16;
                // A solid point found between y+16 and 24 px above the screen bottom leaves
                // playerPosY unchanged, with x already moved 8 px left. Only when none is
                // found does the upward search place the hero on the first solid point and set
                // state 0.
                while (y < this.cameraY + 224 - 24) {
                    if (!this.isSolid(this.playerPosX, y)) {
                        y += 8;
                        continue;
                    }
                    return;
                }
                y = this.playerPosY + 16;
                while (y > this.cameraY) {
                    if (!this.isSolid(this.playerPosX, y)) {
                        y -= 8;
                        continue;
                    }
                    this.playerPosY = y;
                    this.playerAnimState = 0;
                    return;
                }
            }
        } else if (this.stageNumber == 4) {
            if(this.heroImages[3] == null) {
                if(this.phaseNumber < 5) {
                    if(this.backdropY < 16) {
                        // The spawn height eases from 108 down to 92 as backdropY rises to 16.
                        this.playerPosY = 92 + (16 - this.backdropY);
                    } else {
                        this.playerPosY = 92;
                    }

                    this.playerPosX = 88;
                } else {
                    // Among rows whose x lies between -96 and 100, the leftmost one is taken,
                    // clamped to at least 32, with y = 68 + row * 32. If no row qualifies,
                    // playerPosX ends at 256 and playerPosY keeps its earlier value.
                    int minX = 256;

                    for(int row = 0; row < 4; ++row) {
                        if(this.climbPoints[row * 30] > -96 && this.climbPoints[row * 30] < 100) {
                            this.playerPosX = this.climbPoints[row * 30] + 8;
                            if(this.playerPosX < 32) {
                                this.playerPosX = 32;
                            }

                            if(this.playerPosX < minX) {
                                minX = this.playerPosX;
                                this.playerPosY = 68 + row * 32;
                            }
                        }
                    }

                    this.playerPosX = minX;
                }

                this.playerAnimState = 16643;
                this.climbSegment = this.findClimbPoint(this.playerPosX, this.playerPosY);
            } else if(this.phaseNumber < 4) {
                this.playerPosY += 16;
            }
        } else if (this.stageNumber == 6) {
            if (this.phaseNumber == 2 && this.cameraX > 2928) {
                this.playerPosX = 3160;
                this.playerPosY = this.cameraY + 120;
                if (this.playerPosY > 224) {
                    this.playerAnimState = 20744;
                    this.climbSegment = this.findClimbPoint(this.playerPosX, this.playerPosY);
                }
            } else if (this.phaseNumber == 3) {
                if (this.cameraX < 3140) {
                    this.playerPosX = 3144;
                }
            } else if (this.phaseNumber == 4 && this.scrollingUp) {
                this.playerPosX += 32;
                this.playerPosY = 60;
                this.playerAnimState = 16640;
                this.climbSegment = this.findClimbPoint(this.playerPosX, this.playerPosY);
            } else if (this.cameraX == 2688) {
                this.playerPosY = this.cameraY + 40;
                this.playerAnimState = 16640;
                this.climbSegment = this.findClimbPoint(this.playerPosX, this.playerPosY);
            } else {
                if (this.playerPosX < 1920) {
                    this.playerPosY -= 40;
                }
                if (this.playerPosX > 400 && this.playerPosX < 448) {
                    this.playerPosX = 452;
                } else if (this.playerPosX > 880 && this.playerPosX < 928) {
                    this.playerPosX = 932;
                } else if (this.playerPosX > 1072 && this.playerPosX < 1120) {
                    this.playerPosX = 1124;
                } else if (this.playerPosX > 1392 && this.playerPosX < 1440) {
                    this.playerPosX = 1444;
                } else if (this.playerPosX > 1536 && this.playerPosX < 1568) {
                    this.playerPosX = 1572;
                } else if (this.playerPosX > 1760 && this.playerPosX < 1792) {
                    this.playerPosX = 1796;
                } else if (this.playerPosX > 1904 && this.playerPosX < 1944) {
                    this.playerPosX = 1948;
                }
            }
        }

    }

    public void paintLevel(Graphics g) {
        // On odd bombTimer values nothing is drawn in this call.
        if(this.bombTimer % 2 != 0) {
            return;
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 224);
            boolean animateTiles;
            if((this.stageNumber != 2 || this.phaseNumber != 0 || this.gameTick % 3 != 0) && (this.stageNumber != 3 || this.phaseNumber != 4 || !this.bossAwake || this.layersInFront || this.gameTick % 3 != 0)) {
                animateTiles = false;
            } else {
                animateTiles = true;
            }

            if(animateTiles) {
                // redraw the animated tiles of the background buffer
                for(int i = 0; i < 240; ++i) {
                    int tile = this.bufferTiles[i] & 255;
                    int firstAnimated;
                    if(this.stageNumber == 2) {
                        firstAnimated = 147;
                    } else {
                        firstAnimated = 80;
                    }

                    if(tile >= firstAnimated) {
                        this.bufferGraphics.setClip(i % 16 * 16, i / 16 * 16, 16, 16);
                        // Every third gameTick count advances a four-step cycle: the base
                        // sheet, then effectImages[0], effectImages[1], and effectImages[0] again.
                        if(this.gameTick / 3 % 4 == 0) {
                            this.bufferGraphics.drawImage(this.tileSheet, i % 16 * 16 - tile % 16 * 16, i / 16 * 16 - tile / 16 * 16, 0);
                        } else {
                            int sheet;
                            if(this.gameTick / 3 % 4 % 2 == 1) {
                                sheet = 0;
                            } else {
                                sheet = 1;
                            }

                            // The animated sheets are 11 tiles wide. For example, tile 91 on stage
                            // 3 is index 11, which is column 0, row 1.
                            this.bufferGraphics.drawImage(this.effectImages[sheet], i % 16 * 16 - (tile - firstAnimated) % 11 * 16, i / 16 * 16 - (tile - firstAnimated) / 11 * 16, 0);
                        }
                    }
                }
            }

            if(this.stageNumber == 4) {
                if(this.backdropY < 224) {
                    // With 128-px images, two copies cover 256 minus the offset. That falls short
                    // of the 240-px view once the offset exceeds 16, so a third copy is drawn.
                    g.drawImage(this.backdropImages[this.backdropIndex], -(this.backdropX % 128) + 0, this.backdropY + 0, 0);
                    g.drawImage(this.backdropImages[this.backdropIndex], -(this.backdropX % 128) + this.backdropImages[this.backdropIndex].getWidth(), this.backdropY + 0, 0);
                    if(this.backdropX % 128 > 16) {
                        g.drawImage(this.backdropImages[this.backdropIndex], -(this.backdropX % 128) + this.backdropImages[this.backdropIndex].getWidth() * 2, this.backdropY + 0, 0);
                    }
                }

                if(this.backdropX >= 10960 && this.backdropX < 11264) {
                    g.drawImage(this.backdropImages[3], 11200 - this.backdropX + 0, 0, 0);
                    g.drawImage(this.backdropImages[2], 11264 - this.backdropX + 0, 0, 0);
                    g.drawImage(this.backdropImages[2], 11264 - this.backdropX + this.backdropImages[1].getWidth(), 0, 0);
                }

                if(this.backdropY < 72) {
                    g.drawImage(this.backdropImages[1], -(this.backdropX % 128) + 0, this.backdropY + this.backdropImages[this.backdropIndex].getHeight(), 0);
                    g.drawImage(this.backdropImages[1], -(this.backdropX % 128) + this.backdropImages[1].getWidth(), this.backdropY + this.backdropImages[this.backdropIndex].getHeight(), 0);
                    if(this.backdropX % 128 > 16) {
                        g.drawImage(this.backdropImages[1], -(this.backdropX % 128) + this.backdropImages[1].getWidth() * 2, this.backdropY + this.backdropImages[this.backdropIndex].getHeight(), 0);
                    }
                }

                if(this.phaseNumber == 1) {
                    if(this.sceneryIndices[0] < 1792 && this.sceneryIndices[0] > -256) {
                        if(this.sceneryIndices[0] < 96) {
                            // The buffer is clipped to a 48-px band. While the horizontal position
                            // is below 96, the clip starts further right so nothing is drawn to
                            // its left.
                            g.setClip((96 - this.sceneryIndices[0]) * 1, this.sceneryIndices[1] * 1, 240, 48);
                        } else {
                            g.setClip(0, this.sceneryIndices[1] * 1, 240, 48);
                        }

                        g.drawImage(this.bufferImage, -(this.sceneryIndices[0] % 256) + 0, -(this.cameraY % 240) + this.sceneryIndices[1] * 1, 0);
                    }

                    if(this.sceneryIndices[0] < 1536 && this.sceneryIndices[0] > -256) {
                        g.drawImage(this.bufferImage, -(this.sceneryIndices[0] % 256) + 256, -(this.cameraY % 240) + this.sceneryIndices[1] * 1, 0);
                    }

                    if(this.sceneryIndices[0] < 1840 && this.sceneryIndices[0] > -256) {
                        for(int column = 0; column < 16; ++column) {
                            for(int row = 0; row < 7; ++row) {
                                int mapColumn = this.sceneryIndices[0] / 16 + column;
                                if(mapColumn >= this.tilesPerRow || mapColumn < 0) {
                                    // mapColumn does not depend on row, so this break skips only
                                    // the current column.
                                    break;
                                }

                                int tile = this.mapData[this.phaseNumber][row * this.tilesPerRow + mapColumn] & 255;
                                // Tiles above 101, except 255, are drawn over the band from the
                                // base tile sheet, which is 16 tiles wide.
                                if(tile > 101 && tile != 255) {
                                    int x = -this.sceneryIndices[0] % 16 * 1 + column * 16;
                                    int y = this.sceneryIndices[1] * 1 + row * 16;
                                    g.setClip(x, y, 16, 16);
                                    g.drawImage(this.tileSheet, x - tile % 16 * 16, y - tile / 16 * 16, 0);
                                }
                            }
                        }
                    }
                }

                if(this.phaseNumber >= 4) {
                    // Bands 64 px tall are stacked from just above the top down to backdropY. Each
                    // band has its own horizontal offset modulo 192.
                    for(int top = this.backdropY % 64 - 64; this.backdropY - top > 0; top += 64) {
                        g.drawImage(this.backdropImages[0], -((this.backdropX + top) % 192) + 0, top + 0, 0);
                        g.drawImage(this.backdropImages[0], -((this.backdropX + top) % 192) + this.backdropImages[0].getWidth(), top + 0, 0);
                        if((this.backdropX + top) % 192 > 144) {
                            g.drawImage(this.backdropImages[0], -((this.backdropX + top) % 192) + this.backdropImages[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                }
            } else if(this.stageNumber == 6 && this.phaseNumber == 4 && this.scrollingUp && this.cameraY == 0) {
                if(this.bossCounter < 0) {
                    for(int top = this.backdropY % 64 - 64; this.backdropY - top > 0; top += 64) {
                        g.drawImage(this.backdropImages[0], -(this.backdropX + top) % 192 + 0, top + 0, 0);
                        g.drawImage(this.backdropImages[0], -(this.backdropX + top) % 192 + this.backdropImages[0].getWidth(), top + 0, 0);
                        if((this.backdropX + top) % 192 > 144) {
                            g.drawImage(this.backdropImages[0], -(this.backdropX + top) % 192 + this.backdropImages[0].getWidth() * 2, top + 0, 0);
                        }
                    }
                } else {
                    // Here the vertical wrap uses backdropY with a period of 224 instead of
                    // cameraY.
                    g.drawImage(this.bufferImage, -(this.cameraX % 256) + 0, -(this.backdropY % 224) + 0, 0);
                    g.drawImage(this.bufferImage, -(this.cameraX % 256) + 256, -(this.backdropY % 224) + 0, 0);
                    g.drawImage(this.bufferImage, -(this.cameraX % 256) + 0, -(this.backdropY % 224) + 224, 0);
                    g.drawImage(this.bufferImage, -(this.cameraX % 256) + 256, -(this.backdropY % 224) + 224, 0);
                }
            } else {
                // The background buffer wraps every 256 by 240 px. Four copies at the camera
                // offset always cover the 240 by 224 view.
                g.drawImage(this.bufferImage, -(this.cameraX % 256) + 0, -(this.cameraY % 240) + 0, 0);
                g.drawImage(this.bufferImage, -(this.cameraX % 256) + 256, -(this.cameraY % 240) + 0, 0);
                g.drawImage(this.bufferImage, -(this.cameraX % 256) + 0, -(this.cameraY % 240) + 240, 0);
                g.drawImage(this.bufferImage, -(this.cameraX % 256) + 256, -(this.cameraY % 240) + 240, 0);
            }

            if(this.stageNumber == 1) {
                if(this.sceneryLayers != null && !this.layersInFront) {
                    for(int layer = 0; layer < this.sceneryLayers.length; ++layer) {
                        this.drawLayer(g, layer);
                    }
                }
            } else if((this.stageNumber != 2 || this.phaseNumber != 0) && this.stageNumber != 5) {
                if(this.stageNumber == 3 && (this.phaseNumber != 4 || this.layersInFront)) {
                    this.drawPoles(g);
                    this.drawLayer(g, 0);
                }
            } else {
                this.drawBoxes(g);
            }

        }
    }

    public void advanceLayerScroll(int layer) {
        if(this.stageNumber != 3 || layer != 1) {
            // sceneryIndices[layer] serves as a forward-only cursor into the (image, x, y) triples.
            // Entries must be sorted in scroll order, or later visible entries could be skipped.
            // Stage 3 layer 1 is never advanced.
            for(int index = this.sceneryIndices[layer]; index <= this.sceneryLayers[layer].length / 3 - 1; ++index) {
                if(this.scrollingUp) {
                    // In scrollingUp mode the cursor passes only entries whose y lies more than 224
                    // below cameraY. Otherwise it passes entries whose right edge is at or left of
                    // cameraX.
                    if((this.sceneryLayers[layer][index * 3 + 2] - this.cameraY) * 1 <= 224) {
                        return;
                    }

                    ++this.sceneryIndices[layer];
                } else {
                    if((this.sceneryLayers[layer][index * 3 + 1] - this.cameraX) * 1 + this.enemyImages[this.sceneryLayers[layer][index * 3]].getWidth() > 0) {
                        return;
                    }

                    ++this.sceneryIndices[layer];
                }
            }
        }
    }

	/**
	 * Ticks triggered objects, tests visible ones against (px, py) and, with isAttack, lists
	 * visible indices in sceneryIndices, ending with -2 when there is room.
	 */
	public void updateBoxes(int px, int py, boolean isAttack) {
		int index = 0;
		int w = 0x20;
		int h = 0x20;
		boolean b = true;

		for (int k = 0; k < sceneryLayers[phaseNumber].length / 3; ++k) {
			if (sceneryLayers[phaseNumber][k * 3] == -1) ;
			else {
				// a non-zero high byte counts the ticks since the object was triggered
				if ((sceneryLayers[phaseNumber][k * 3] & 0xff00) != 0) {
					// Adding 0x100 raises the tick and keeps the type in the low byte, e.g. 0x0F00
					// is tick 15 of type 0.
					sceneryLayers[phaseNumber][k * 3] += 0x100;
					int type = sceneryLayers[phaseNumber][k * 3] & 0xff;
					if (stageNumber == 2) {
						switch (type) {
							case 0:
								// A type 0 state equals tick << 8, so this waits
								// difficultyParams[difficultyLevel][13] ticks.
								if (sceneryLayers[0][k * 3] > difficultyParams[difficultyLevel][13] << 8) {
									// Stage 2 collision rows are 36 bytes, one byte per 32 px
									// across and one row per 8 px down; the edit starts one row
									// below the object.
									int cell = 36 * (sceneryLayers[0][k * 3 + 2] / 8 + 1) + sceneryLayers[0][k * 3 + 1] / 8 / 4;
									mapFlags[0][cell] = (byte) 0x52;
									mapFlags[0][cell + 2] = (byte) 40;
									mapFlags[0][cell + 3] = (byte) 165;
									mapFlags[0][cell + 36] = (byte) 0xaa;
									mapFlags[0][cell + 36 + 2] = (byte) 0xaa;
									mapFlags[0][cell + 36 + 3] = (byte) 0xaa;
									mapFlags[0][cell + 72] = (byte) 0xaa;
									mapFlags[0][cell + 72 + 2] = (byte) 0xaa;
									mapFlags[0][cell + 72 + 3] = (byte) 0xaa;
									mapFlags[0][cell + 108] = (byte) 0xaa;
									mapFlags[0][cell + 108 + 2] = (byte) 0xaa;
									mapFlags[0][cell + 108 + 3] = (byte) 0xaa;
									mapFlags[0][cell + 144] = (byte) 0xaa;
									mapFlags[0][cell + 144 + 2] = (byte) 0xaa;
									mapFlags[0][cell + 144 + 3] = (byte) 0xaa;
									mapFlags[0][cell + 72 + 1] = (byte) 2;
									mapFlags[0][cell + 36 + 1] = (byte) 2;
									mapFlags[0][cell + 108 + 1] = (byte) 0x82;
									mapFlags[0][cell + 144 + 1] = (byte) 0x82;
									screenShaking = false;
									sceneryLayers[0][k * 3] = -1;
								} else {
									screenShaking = true;
								}
								break;
							case 1:
								if (sceneryLayers[0][k * 3] > difficultyParams[difficultyLevel][14] << 8) {
									spawnEffect(54, sceneryLayers[0][k * 3 + 1] + 16,
											sceneryLayers[0][k * 3 + 2] + 16, 0, 0);
									sceneryLayers[0][k * 3] = -1;
								}
								break;
							case 3:
								// 8963 is 0x2303: at tick 35 the +1 turns type 3 into type 4 with
								// the tick kept.
								if (sceneryLayers[0][k * 3] == 8963) {
									++sceneryLayers[0][k * 3];
								}
								break;
							case 4:
								// Past tick 100 (0x64) the entry restarts as type 3 at tick 0.
								if (sceneryLayers[0][k * 3] > 0x6404) {
									sceneryLayers[0][k * 3] = 3;
								} else {
									// At tick 40 it becomes type 5 and picks a frame from the
									// direction towards the player.
									if (sceneryLayers[0][k * 3] == 0x2804) {
										++sceneryLayers[0][k * 3];
										byte dir = wrapAngle(
												directionSector(objectSlots[k * 5 + 3], objectSlots[k * 5 + 4],
														playerPosX, playerPosY));
										switch (dir) {
											case 0:
											case 12:
												objectSlots[k * 5 + 2] = 0x203;
												break;
											case 3:
											case 9:
												objectSlots[k * 5 + 2] = 0x202;
												break;
											case 6:
												objectSlots[k * 5 + 2] = 0x201;
												break;
											case 15:
											case 21:
												objectSlots[k * 5 + 2] = 0x204;
												break;
											case 18:
												objectSlots[k * 5 + 2] = 0x205;
												break;
											default:
												break;
										}
										objectSlots[k * 5 + 1] = (short) (dir << 8);
									}
								}
								break;
							case 5:
								// 24325 is 0x5F05: at tick 95 it falls back to type 4, clearing
								// the low byte of its sprite state.
								if (sceneryLayers[0][k * 3] == 24325) {
									--sceneryLayers[0][k * 3];
									objectSlots[k * 5 + 2] &= 0xff00;
								}
								break;
							default:
								break;
						}
					} else {
						switch (type) {
							case 0:
								// At tick 15 the object goes and untriggered neighbours start
								// ticking, only within the same group of eight counted from index
								// 5.
								if (sceneryLayers[phaseNumber][k * 3] == 3840) {
									spawnEffect(5, sceneryLayers[phaseNumber][k * 3 + 1] + 20,
											sceneryLayers[phaseNumber][k * 3 + 2] + 16, 6, 0);
									sceneryLayers[phaseNumber][k * 3] = -1;
									if (sceneryLayers[phaseNumber][(k - 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 6) / 8) {
											sceneryLayers[phaseNumber][(k - 1) * 3] += 0x100;
										}
									}
									if (sceneryLayers[phaseNumber][(k + 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 4) / 8) {
											sceneryLayers[phaseNumber][(k + 1) * 3] += 0x100;
										}
									}
									// Rows are cellsPerRow >> 2 bytes; four rows get 0xa in the left
									// byte's low nibble and the right byte's high nibble, other
									// nibbles kept.
									int cell = (cellsPerRow >> 2) * (sceneryLayers[phaseNumber][k * 3 + 2] >> 3) + (sceneryLayers[phaseNumber][k * 3 + 1]
											>> 5);
									byte left = (byte) (0xa | 0xf0 & mapFlags[0][cell]);
									mapFlags[0][cell + (cellsPerRow >> 2) * 3] = left;
									mapFlags[0][cell + (cellsPerRow >> 2) * 2] = left;
									mapFlags[0][cell + (cellsPerRow >> 2)] = left;
									mapFlags[0][cell] = left;
									byte right = (byte) (0xa0 | 0xf & mapFlags[0][cell + 1]);
									mapFlags[0][cell + (cellsPerRow >> 2) * 3 + 1] = right;
									mapFlags[0][cell + (cellsPerRow >> 2) * 2 + 1] = right;
									mapFlags[0][cell + (cellsPerRow >> 2) + 1] = right;
									mapFlags[0][cell + 1] = right;
									break;
								}
								if (sceneryLayers[phaseNumber][k * 3] == 2048) {
									spawnEffect(5, sceneryLayers[phaseNumber][k * 3 + 1] + 8,
											sceneryLayers[phaseNumber][k * 3 + 2] + 24, 6, 0);
								}
								break;
							case 1:
								// 0x3201: at tick 50 type 1 becomes type 2.
								if (sceneryLayers[phaseNumber][k * 3] == 12801) {
									++sceneryLayers[phaseNumber][k * 3];
								}
								break;
							case 2:
								// Type 2 becomes type 3 at tick 55 (0x3702) and restarts as type 1
								// past tick 100.
								if (sceneryLayers[phaseNumber][k * 3] > 0x6402) {
									sceneryLayers[phaseNumber][k * 3] = 1;
								} else if (sceneryLayers[phaseNumber][k * 3] == 14082) {
									++sceneryLayers[phaseNumber][k * 3];
									objectSlots[k * 5 + 2] = 0x201;
								}
								break;
							case 3:
								// 0x5F03: at tick 95 type 3 drops back to type 2 so the tick-100
								// reset can run.
								if (sceneryLayers[phaseNumber][k * 3] == 24323) {
									--sceneryLayers[phaseNumber][k * 3];
									objectSlots[k * 5 + 2] = 0x200;
								}
								break;
							default:
								break;
						}
					}
					if (sceneryLayers[phaseNumber][k * 3] == -1) {
						continue;
					}
				}
				int w1 = 0x20;
				int h1 = 0x20;
				int l = sceneryLayers[phaseNumber][k * 3] & 0xff;
				if (stageNumber == 2) {
					w1 = enemyImages[l].getWidth();
					h1 = enemyImages[l].getHeight();
				} else {
					w1 = 0x20;
					h1 = 0x20;
					// Must match drawBoxes: types above 10 are 16 px wide, types 5 to 10 are 16 px
					// high.
					if (l > 10) {
						w1 = 0x10;
					} else if (l > 4) {
						h1 = 0x10;
					}
				}
				if (sceneryLayers[phaseNumber][k * 3 + 1] - cameraX + w1 > 0 && sceneryLayers[phaseNumber][k * 3 + 1] - cameraX < 240 &&
						sceneryLayers[phaseNumber][k * 3 + 2] - cameraY + h1 > 0 &&
						sceneryLayers[phaseNumber][k * 3 + 2] - cameraY < 224) {
					if (isAttack) {
						sceneryIndices[index++] = (short) k;
					}

					if (stageNumber == 2) {
						// The box shrinks 8 px per side; types above 2 kill only while
						// playerCountdown is 0, types 0 and 1 trigger only if not ticking yet.
						if ((playerCountdown == 0 && l > 2 ||
								(sceneryLayers[phaseNumber][k * 3] & 0xff00) == 0 && l < 2 && !playerDead) &&
								intersects(
										px - 4,
										px + 4,
										py - 4,
										py + 4,
										sceneryLayers[phaseNumber][k * 3 + 1] + 8,
										sceneryLayers[phaseNumber][k * 3 + 1] + w1 - 8,
										sceneryLayers[phaseNumber][k * 3 + 2] + 8,
										sceneryLayers[phaseNumber][k * 3 + 2] + h1 - 8)) {
							if (stageNumber == 2 && l > 2) {
								beginDying();
							} else {
								sceneryLayers[phaseNumber][k * 3] += 0x100;
							}
						}
					} else if ((l > 3 && b && !playerDead ||
							l == 0 && (sceneryLayers[phaseNumber][k * 3] & 0xff00) == 0) &&
							intersects(
									px - 2,
									px + 2,
									py - 2,
									py + 2,
									sceneryLayers[phaseNumber][k * 3 + 1],
									sceneryLayers[phaseNumber][k * 3 + 1] + w1,
									sceneryLayers[phaseNumber][k * 3 + 2],
									sceneryLayers[phaseNumber][k * 3 + 2] + h1)) {
						if (l == 0) {
							sceneryLayers[phaseNumber][k * 3] += 0x100;
						} else if (l == 4) {
							dying = true;
							// Adding 21 modulo 24 steps back 3 of 24 directions, e.g. 3 becomes 0,
							// 0 becomes 21; 7 to 17 face left.
							aimDirection = (byte) ((aimDirection + 21) % 24);
							if (aimDirection > 6 && aimDirection < 18) {
								playerFacingRight = false;
							} else {
								playerFacingRight = true;
							}
							int scxY = 0;
							if (playerAnimState >> 12 == 9 && (heldKeys & 16) != 0) {
								scxY = 0x1005;
							} else if (playerAnimState >> 12 == 10) {
								scxY = 0x200a;
							}

							if (aimDirection == 6) {
								playerAnimState = scxY + 0x8200;
							} else if (aimDirection == 18) {
								playerAnimState = scxY + 0x8204;
							} else if (aimDirection % 12 == 0) {
								playerAnimState = scxY + 0x8202;
							} else if (aimDirection < 12) {
								playerAnimState = scxY + 0x8201;
							} else {
								playerAnimState = scxY + 0x8203;
							}
						} else if (l < 8) {
							// Types 5 to 7 push up, 8 to 10 down, 11 to 13 left, the rest right, 2
							// px per call.
							playerPosY -= 2;
							if (cameraY > 0) {
								cameraY += 2;
								scroll(2); // up
							}
						} else if (l < 11) {
							playerPosY += 2;
							if (cameraY < 912) {
								cameraY -= 2;
								scroll(4); // down
							}
						} else if (l < 14) {
							playerPosX -= 2;
							if (cameraX > 0) {
								cameraX += 2;
								scroll(3); // left
							}
						} else {
							playerPosX += 2;
							if (cameraX < 912) {
								cameraX -= 2;
								scroll(1); // right
							}
						}
						b = false;
					}

					if (phaseNumber == 0 && (stageNumber == 2 && l > 2 ||
							stageNumber == 5 && l > 0 && l < 4 &&
									objectSlots[(10 + k) * 5] == 0) &&
							(sceneryLayers[0][k * 3] & 0xff00) == 0) {
						sceneryLayers[0][k * 3] += 0x100;
					}
				}
				// The first five phase 0 entries get a sprite at their centre whenever slot k is
				// empty.
				if (phaseNumber == 0 && (k < 5) && (sceneryLayers[0][k * 3] != -1)) {
					if (objectSlots[k * 5] == 0) {
						addObject(3, (short) (sceneryLayers[0][k * 3 + 1] + 16),
								(short) (sceneryLayers[0][k * 3 + 2] + 16), -1, 18, k);
					}
				}
			}
		}
		// -2 ends the list of visible entries
		if (isAttack && index < sceneryLayers[phaseNumber].length / 3) {
			sceneryIndices[index] = -2;
		}
	}

	public void drawLayer(Graphics g, int k) {
		if (bombTimer % 2 != 0) {
			return;
		}
		// sceneryIndices[k] holds the first entry index to draw for layer k.
		int i = (int) sceneryIndices[k];
		if (scrollingUp) {
			// The first entry wholly above the view ends drawing for this layer.
			for (; i <= sceneryLayers[k].length / 3 - 1; ++i) {
				if (sceneryLayers[k][i * 3 + 1] < cameraX + 240) {
					if ((sceneryLayers[k][i * 3 + 2] - cameraY) +
							enemyImages[sceneryLayers[k][i * 3]].getHeight() <= 0) {
						return;
					}
					g.drawImage(enemyImages[sceneryLayers[k][i * 3]], sceneryLayers[k][i * 3 + 1] - cameraX,
							sceneryLayers[k][i * 3 + 2] - cameraY, 0);
				}
			}
		} else {
			// Drawing stops at the first entry starting past the right edge.
			while (i <= sceneryLayers[k].length / 3 - 1 && sceneryLayers[k][i * 3 + 1] < cameraX + 240) {
				if (stageNumber == 1 && phaseNumber == 1 && k == 0) {
					g.setClip(sceneryLayers[k][i * 3 + 1] - cameraX,
							sceneryLayers[k][i * 3 + 2] - cameraY,
							enemyImages[sceneryLayers[k][i * 3]].getWidth(),
							184 - sceneryLayers[k][i * 3 + 2]);
				}

				if (stageNumber == 3 && phaseNumber == 4 && bossAwake) {
					g.setClip(0, 0, screenWidth, screenHeight);
					// Progress is field 3 of the last complete four-short record in eventTable.
					short progress = eventTable[eventTable.length / 4 * 4 - 4 + 3];
					switch (sceneryLayers[k][i * 3]) {
						case 0x0000:
							// Image 0 loses a quarter of its width per step, e.g. progress 1 shows
							// 3/4; from 4 it is skipped.
							if (progress < 4) {
								g.setClip(sceneryLayers[k][i * 3 + 1] - cameraX,
										sceneryLayers[k][i * 3 + 2] - cameraY,
										enemyImages[0].getWidth() * (4 - progress) / 4,
										enemyImages[0].getHeight());
							} else {
								++i;
								continue;
							}
							break;
						case 0x0001:
							// Image 1 keeps (20 - progress) quarters of its height, e.g. 18 leaves
							// 2; from 20 it is skipped.
							if (progress > 0xf && progress < 20) {
								g.setClip(sceneryLayers[k][i * 3 + 1] - cameraX,
										sceneryLayers[k][i * 3 + 2] - cameraY,
										enemyImages[1].getWidth(),
										enemyImages[1].getHeight() / 4 * (20 - progress));
							} else {
								if (progress >= 20) {
									++i;
									continue;
								}
							}
							break;
						case 0x2:
							if (progress > 0x4 && progress < 0xf) {
								// The stored y moves up a tenth of the image height on each drawn
								// frame, changing the entry for good.
								sceneryLayers[k][i * 3 + 2] -= enemyImages[sceneryLayers[k][i * 3]].getHeight() / 10;
								g.setClip(sceneryLayers[k][i * 3 + 1] - cameraX,
										(sceneryLayers[k][i * 3 + 2] - cameraY) +
												enemyImages[2].getHeight() / 10 * (progress - 5),
										enemyImages[2].getWidth(),
										enemyImages[2].getHeight() / 10 * (15 - progress));
							} else {
								if (progress >= 0xf) {
									++i;
									continue;
								}
							}
							break;
						case 0x3:
							if (sceneryLayers[k][i * 3 + 1] < 0x10e0) {
								g.setClip(
										0x10e0 - cameraX,
										sceneryLayers[k][i * 3 + 2] - cameraY,
										enemyImages[3].getWidth() - (0x10e0 - sceneryLayers[k][i * 3 + 1]),
										enemyImages[3].getHeight());
							}
							break;
						case 0x4:
							// Past world x 0x1140 the clip's right edge stays at 0x1140 plus the
							// image width.
							if (sceneryLayers[k][i * 3 + 1] > 0x1140) {
								g.setClip(sceneryLayers[k][i * 3 + 1] - cameraX,
										sceneryLayers[k][i * 3 + 2] - cameraY,
										enemyImages[4].getWidth() - (sceneryLayers[k][i * 3 + 1] - 0x1140),
										enemyImages[4].getHeight());
							}
							break;
						default:
							break;
					}
				}

				g.drawImage(enemyImages[sceneryLayers[k][i * 3]],
						sceneryLayers[k][i * 3 + 1] - cameraX,
						sceneryLayers[k][i * 3 + 2] - cameraY, 0);
				++i;
			}
		}
	}

	public void drawBoxes(Graphics g) {
		int positionOffsetX = 0;
		int positionOffsetY = 0;
		int icon_index = 0;
		int icon_x = 0;
		int icon_y = 0;
		int w = 0x20;
		int h = 0x20;
		int icon_w = 0;
		for (int k = 0; k < sceneryIndices.length && sceneryIndices[k] != -2; ++k) {
			short l = sceneryIndices[k];
			// The fill cycles every 12 frames: bright red, dark red, black, dark red; e.g.
			// gameTick 7 gives 2, black.
			int col = gameTick % 12 / 3;
			if (col == 0) {
				g.setColor(0xd60000);
			} else {
				if (col == 2) {
					g.setColor(0);
				} else {
					g.setColor(0x640000);
				}
			}
			icon_index = sceneryLayers[phaseNumber][l * 3] & 0xff;
			if (stageNumber == 5) {
				icon_x = 0;
				icon_y = 0;
				w = h = 0x20;
				// Frames are 16 px cells of a strip image, drawn shifted by the frame offset and
				// clipped to one box, e.g. frame 3 shifts 48 px.
				if (icon_index > 10) {
					w = 0x10;
					if (icon_index > 13) {
						icon_x = (7 - gameTick % 8) * w;
					} else {
						icon_x = gameTick % 8 * w;
					}
					icon_y = (icon_index - 11) % 3 * h;
					icon_index = 6;
				} else if (icon_index > 4) {
					h = 0x10;
					icon_x = (icon_index - 5) % 3 * w;
					if (icon_index > 7) {
						icon_y = (7 - gameTick % 8) * h;
					} else {
						icon_y = gameTick % 8 * h;
					}
					icon_index = 5;
				} else if (icon_index == 4) {
					icon_x = gameTick % 8 * w;
				}
				g.setClip(sceneryLayers[phaseNumber][l * 3 + 1] - cameraX,
						sceneryLayers[phaseNumber][l * 3 + 2] - cameraY, w, h);
			}

			g.fillRect(sceneryLayers[phaseNumber][l * 3 + 1] - cameraX, sceneryLayers[phaseNumber][l * 3 + 2] - cameraY, w, h);

			g.drawImage(enemyImages[icon_index], (sceneryLayers[phaseNumber][l * 3 + 1] - cameraX) - icon_x,
					(sceneryLayers[phaseNumber][l * 3 + 2] - cameraY) - icon_y, 0);
		}
	}

	/**
	 * Records are image, x, y, segment count, angle in half steps 0 to 47, angle step; leaving the
	 * 240 by 224 view removes one.
	 */
	public void updatePoles() {
		for (int k = 0; k < sceneryLayers[1].length / 6; ++k) {
			if (sceneryLayers[1][k * 6] == -1) ;
			else if (sceneryLayers[1][k * 6 + 1] < cameraX || sceneryLayers[1][k * 6 + 1] > cameraX + 240 ||
					sceneryLayers[1][k * 6 + 2] < cameraY || sceneryLayers[1][k * 6 + 2] > cameraY + 224) {
				sceneryLayers[1][k * 6] = -1;
			} else {
				sceneryLayers[1][k * 6 + 4] += sceneryLayers[1][k * 6 + 5];
				if (sceneryLayers[1][k * 6 + 5] < 0) {
					if (sceneryLayers[1][k * 6 + 4] <= -1) {
						sceneryLayers[1][k * 6 + 4] = 47;
					}
				} else {
					if (sceneryLayers[1][k * 6 + 4] >= 48) {
						sceneryLayers[1][k * 6 + 4] = 0;
					}
				}
				// 24 directions per turn, but a pole is symmetric, so 12 suffice; every 45 degrees
				// uses even images, others odd, e.g. stored 14 gives image 5.
				int angle_index = sceneryLayers[1][k * 6 + 4] / 2 % 12;
				if (angle_index % 3 == 0) {
					sceneryLayers[1][k * 6] = (short) (angle_index / 3 * 2);
				} else {
					sceneryLayers[1][k * 6] = (short) (angle_index / 3 * 2 + 1);
				}

				if (playerDead) {
					onPole = false;
					poleOffset = 0;
				} else {
					if (!onPole) {
						// Once onPole is true, later poles in this pass only move the player if they
						// are heldPole.
						if (onPole = tryGrabPole(
								sceneryLayers[1][k * 6 + 1],
								sceneryLayers[1][k * 6 + 2],
								sceneryLayers[1][k * 6 + 4] / 2,
								sceneryLayers[1][k * 6 + 3])) {
							heldPole = (byte) k;
						}
					} else {
						if (playerAnimState >> 12 == 4) {
							if (k == heldPole) {
								int angle2 = sceneryLayers[1][k * 6 + 4] / 2;

								if (angle2 % 12 == 0) {
									// cosine and sine are scaled by 1000.
									playerPosX = sceneryLayers[1][k * 6 + 1] + poleOffset * cosine(angle2) / 1000;
									playerPosY = sceneryLayers[1][k * 6 + 2];
								} else if (angle2 % 6 == 0) {
									playerPosX = sceneryLayers[1][k * 6 + 1];
									playerPosY = sceneryLayers[1][k * 6 + 2] - poleOffset * sine(angle2) / 1000;
								} else {
									playerPosX = sceneryLayers[1][k * 6 + 1] + poleOffset * cosine(angle2) / 1000;
									playerPosY = sceneryLayers[1][k * 6 + 2] - poleOffset * sine(angle2) / 1000;
								}
							}
						} else {
							onPole = false;
							poleOffset = 0;
							// Letting go snaps the player to a 4 px column and an 8 px row.
							playerPosX = playerPosX / 4 * 4;
							playerPosY = playerPosY / 8 * 8;
						}
					}
				}
			}
		}
	}

	/**
	 * Catches within 12 px across the pole (16 for diagonals) and range * 8 px along it;
	 * poleOffset then holds the signed distance along it.
	 */
	public boolean tryGrabPole(int finalX, int finalY, int angle, int range) {
		int playerFootY;
		if (playerAnimState == 0x210f) {
			if (playerState > 4) {
				return false;
			}
			playerFootY = playerPosY;
		} else {
			if (playerAnimState >> 12 == 4) {
				playerFootY = playerPosY + 12;
			} else {
				playerFootY = playerPosY - 40;
			}
		}

		if (angle % 12 == 0) { // 左右
			if (absolute(playerFootY - finalY) < 12 && absolute(
					playerPosX - finalX) < range * 8) {
				playerPosY = finalY;
				playerAnimState = 0x4100;
				poleOffset = clampStep((playerPosX - finalX) * 1000 / cosine(angle), range);
				return true;
			}
		} else if (angle % 6 == 0) { // 上下
			if (absolute(playerPosX - finalX) < 12 && absolute(
					playerFootY - finalY) < range * 8) {
				playerPosX = finalX;
				playerAnimState = 0x4100;
				poleOffset = clampStep((finalY - playerFootY) * 1000 / sine(angle), range);
				return true;
			}
		} else {
			int poleDy = sine(angle) * (playerPosX - finalX) / cosine(angle);
			// range * range * 64 is (8 * range) squared.
			if (absolute(poleDy + (playerFootY - finalY)) < 16 && poleDy * (poleDy) +
					(playerPosX - finalX) * (playerPosX - finalX) <
					range * range * 16 * 4) {
				playerPosY = finalY - poleDy;
				playerAnimState = 0x4100;
				poleOffset = clampStep(poleDy * 1000 / sine(angle), range);
				return true;
			}
		}
		return false;
	}

	public int clampStep(int sp, int ranges1) {
		// keeps the distance along the pole at least 8 or 16 away from the centre
		if (absolute(sp) < (2 - ranges1 % 2) * 8) {
			// E.g. range 3, sp 5 gives 8; range 4, sp -5 gives -16.
			return (2 - ranges1 % 2) * (sp > 0 ? 8 : -8);
		}
		return sp;
	}

	public void drawPoles(Graphics g) {
		for (int k = 0; k < sceneryLayers[1].length / 6; ++k) {
			if (sceneryLayers[1][k * 6] != -1) {
				int arc_width = 16;
				int orbit_x = sceneryLayers[1][k * 6 + 1] - cameraX;
				int orbit_y = sceneryLayers[1][k * 6 + 2] - cameraY;
				short num = sceneryLayers[1][k * 6 + 3];
				int size_x = enemyImages[sceneryLayers[1][k * 6]].getWidth() / 2;
				int size_y = enemyImages[sceneryLayers[1][k * 6]].getHeight() / 2;
				int cur_angle = sceneryLayers[1][k * 6 + 4] / 2;
				for (int seg = 0; seg < num; ++seg) {
					// The middle index is left out, e.g. num 5 draws offsets -2, -1, 1, 2.
					if (seg != num / 2) {
						g.drawImage(enemyImages[sceneryLayers[1][k * 6]],
								orbit_x + (seg - num / 2) * arc_width *
										cosine(cur_angle) / 1000 - size_x,
								orbit_y - (seg - num / 2) * arc_width *
										sine(cur_angle) / 1000 - size_y, 0);
					}
				}
			}
		}
	}

    /**
     * Tests one pixel against the 1-bit collision map. Positions left of segmentX, or below
     * the current segment's height, are looked up in the previous segment using the origin and
     * width that scroll saved in prevSegmentX, prevSegmentY and prevCellsPerRow.
     */
    public boolean isSolid(int x, int y) {
        if (this.stageNumber == 4) {
            return false;
        }

        if (this.stageNumber == 6 && this.phaseNumber == 4 && this.scrollingUp) {
            return false;
        }

        if (this.stageNumber == 6 && this.cameraX == 2688 && this.insideObjectOutline(x, y)) {
            return true;
        }

        // A pixel on an 8-pixel cell boundary counts as solid if either neighbour is solid. x-1
        // and x+1 are never multiples of 8, so the recursion stops after one level.
        if (x % 8 == 0) {
            return this.isSolid(x - 1, y) | this.isSolid(x + 1, y);
        }

        try {
            int localX;
            int localY;
            int segment;
            int rowWidth;
            // cellRows counts 8-pixel collision rows, so cellRows * 8 is the segment
            // height in pixels.
            if (x >= this.segmentX && y <= this.segmentY + this.cellRows * 8) {
                localX = x - this.segmentX;
                localY = y - this.segmentY;
                segment = this.phaseNumber;
                rowWidth = this.cellsPerRow;
            } else {
                localX = x - this.prevSegmentX;
                localY = y - this.prevSegmentY;
                segment = this.phaseNumber - 1;
                rowWidth = this.prevCellsPerRow;
            }

            // In stage 6 phase 4 both branches read one segment lower than usual.
            if (this.stageNumber == 6 && this.phaseNumber == 4) {
                --segment;
            }

            // one bit per 8x8 cell, eight cells per byte
            return (this.mapFlags[segment][(rowWidth >> 3) * (localY >> 3) + (localX >> 6)] >> (~(localX >> 3) & 7) & 1) == 1;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Any lookup outside the map counts as open, including segment -1 when phaseNumber is 0.
            return false;
        }
    }

    /**
     * Reads the 2-bit attribute of the 8x8 cell at (x, y) in the current phase, taking x and y
     * relative to that segment's origin. The leftmost cell sits in the top bits. For example, x =
     * 40 is cell 5, so it reads byte 1 with a shift of 4.
     */
    public int getTileAttribute(int x, int y) {
        try {
            // cellsPerRow >> 2 = cellsPerRow / 4
            int index = (this.cellsPerRow >> 2) * (y >> 3) + (x >> 5);
            // (3 - (x >> 3 & 3)) << 1 computes the correct bit shift for this tile in the byte
            return (this.mapFlags[this.phaseNumber][index] >> ((3 - (x >> 3 & 3)) << 1)) & 3;
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Outside the map the result is 2, except in stage 2 phase 1, where it is 0.
            if (this.stageNumber == 2 && this.phaseNumber == 1) {
                return 0;
            }
            return 2; 
        }
    }

    /**
     * Returns 0, 1, 2 or 3 depending on the move, position and surrounding attributes. Stage 5
     * always returns 1.
     */
    public int classifyMove(int type, int direction, int x, int y, int orientation) {
        if (this.stageNumber == 5) {
            return 1;
        } else {
            // For type 3, directions 0 and 12 test the cells 24 pixels either side in x, and 6 and
            // 18 test 24 pixels either side in y. The result is 1 if either neighbour has
            // attribute 3.
            if (type == 3) {
                if (direction == 0) {
                    if (orientation == 1) {
                        return 1;
                    }

                    if (this.getTileAttribute(x + 24, y) != 3 && this.getTileAttribute(x - 24, y) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 12) {
                    if (orientation == 1) {
                        return 1;
                    }

                    if (this.getTileAttribute(x - 24, y) != 3 && this.getTileAttribute(x + 24, y) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 6) {
                    if (orientation == 0) {
                        return 1;
                    }

                    // Inside the band 400 <= x <= 496, a vertical move past the y limit returns 2
                    // without checking attributes.
                    if (y >= 528 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (this.getTileAttribute(x, y + 24) != 3 && this.getTileAttribute(x, y - 24) != 3) {
                        return 0;
                    }

                    return 1;
                }

                if (direction == 18) {
                    if (orientation == 0) {
                        return 1;
                    }

                    if (y <= 432 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (this.getTileAttribute(x, y + 24) != 3 && this.getTileAttribute(x, y - 24) != 3) {
                        return 0;
                    }

                    return 1;
                }

                // Directions 9, 15, 3 and 21 combine a horizontal and a vertical check. The
                // vertical result, which may be 2, is returned only when the horizontal check is
                // not 0.
                if (direction == 9) {
                    if (this.classifyMove(type, 12, x, y, orientation) != 0) {
                        return this.classifyMove(type, 6, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 15) {
                    if (this.classifyMove(type, 12, x, y, orientation) != 0) {
                        return this.classifyMove(type, 18, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 3) {
                    if (this.classifyMove(type, 0, x, y, orientation) != 0) {
                        return this.classifyMove(type, 6, x, y, orientation);
                    }

                    return 0;
                }

                if (direction == 21) {
                    if (this.classifyMove(type, 0, x, y, orientation) != 0) {
                        return this.classifyMove(type, 18, x, y, orientation);
                    }

                    return 0;
                }

                return 0;
            } else {
                // With orientation 0, a move outside the x band 400..496 is 0, and a move reaching
                // the band's top (408) or bottom (552) limit is 3. Directions 0 and 12 fall
                // through to 1.
                if (orientation == 0) {
                    if (direction > 0 && direction < 12) {
                        if (y - 8 <= 408 && x >= 400 && x <= 496) {
                            return 3;
                        }

                        if (x < 400 || x > 496) {
                            return 0;
                        }
                    } else if (direction > 12) {
                        if (y + 8 >= 552 && x >= 400 && x <= 496) {
                            return 3;
                        }

                        if (x < 400 || x > 496) {
                            return 0;
                        }
                    }
                } else if (type == 0) {
                    if (direction > 12 && orientation == 1 && y <= 432 && y >= 408 && x >= 400 && x <= 496) {
                        return 2;
                    }

                    if (direction > 0 && direction < 12 && orientation == 1 && y <= 552 && y >= 528 && x >= 400 && x <= 496) {
                        return 2;
                    }
                    return 1;
                }
            }

            return 1;
        }
    }

    /**
     * Returns the index of the climb point within 4 pixels in x and 6 in y of (x, y), or -1. The
     * early exits are skipped on the x-range test in stage 4, but always apply while a boss entity
     * is set.
     */
    public int findClimbPoint(int x, int y) {
        if (y < this.cameraY || this.firstClimbPoint >= this.climbPoints.length / 2 - 1 || (this.climbPoints[this.firstClimbPoint * 2] > this.cameraX + 240 + 16 || this.climbPoints[this.climbPoints.length - 2] < this.cameraX - 16) && this.stageNumber != 4 || this.carrierSlot != -1) {
            return -1;
        } else {
            for(int index = this.firstClimbPoint; index < this.climbPoints.length / 2; ++index) {
                // Stops at the first spawn past the right edge plus a 16-pixel margin. This relies
                // on climb points being stored in ascending x order.
                if (this.climbPoints[index * 2] > this.cameraX + 240 + 16 && this.stageNumber != 4) {
                    return -1;
                }

                if (this.absolute(this.climbPoints[index * 2] - x) <= 4 && this.absolute(this.climbPoints[index * 2 + 1] - y) <= 6) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * Redraws the whole view from the tile map at world position (x, y). The tileSheet is a tile
     * sheet 16 tiles wide, so tile t sits at column t % 16 and row t / 16. Tile 255 means empty
     * and is left black.
     */
    public void drawBackground(int x, int y) {
        this.bufferGraphics.setClip(0, 0, 256, 240);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, 256, 240);
        if (!this.overheadStage && this.stageNumber != 4) {
            this.bufferGraphics.drawImage(this.backdropImages[0], 0, y % 240 * 1, 0);
            this.bufferGraphics.drawImage(this.backdropImages[0], 0, y % 240 * 1 - this.backdropImages[0].getHeight(), 0);
            if (this.stageNumber == 6) {
                this.bufferGraphics.drawImage(this.backdropImages[0], this.backdropImages[0].getWidth(), y % 240 * 1, 0);
                this.bufferGraphics.drawImage(this.backdropImages[0], this.backdropImages[0].getWidth(), y % 240 * 1 - this.backdropImages[0].getHeight(), 0);
            }
        }

        for(int col = 0; col < 16 && col < this.tilesPerRow; ++col) {
            for(int row = 0; row < 15 && row < this.tileRows; ++row) {
                int tileIndex = (row + (y - this.segmentY) / 16) * this.tilesPerRow + col + (x - this.segmentX) / 16;

                // The check on row + y skips rows that land above the map's top edge.
                if (tileIndex >= 0 && tileIndex < this.mapData[this.phaseNumber].length && row + y >= 0) {
                    int tile = this.mapData[this.phaseNumber][tileIndex] & 255;

                    if (tile != 255) {
                        this.bufferGraphics.setClip((col + x % 256 / 16) % 16 * 16, (row + y % 240 / 16) % 15 * 16, 16, 16);
                        this.bufferGraphics.drawImage(this.tileSheet, (col + x % 256 / 16) % 16 * 16 - tile % 16 * 16, (row + y % 240 / 16) % 15 * 16 - tile / 16 * 16, 0);
                        // bufferTiles mirrors the tile ids held in the 16x15 ring buffer, one byte
                        // per cell, 240 in all.
                        if (this.overheadStage) {
                            this.bufferTiles[(col + x % 256 / 16) % 16 + (row + y % 240 / 16) % 15 * 16] = (byte)tile;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the camera 4 pixels: 1 right, 2 up, 3 left, 4 down. It then draws the tile row or
     * column that has just come into the spare strip.
     */
    public void scroll(int direction) {
        // scrolledThisFrame is set on the first call. Later calls do nothing while it stays set, unless
        // overheadStage is true.
        if (!this.bossAwake && (!this.scrolledThisFrame || this.overheadStage)) {
            this.scrolledThisFrame = true;
            int tile;
            int tileIndex;
            int i;
            switch(direction) {
                case 1:
                    this.cameraX += 4;

                    if (this.cameraX + 240 > this.tilesPerRow * 16 + this.segmentX) {
                        // The last segment, and overheadStage mode, clamp at the right edge instead
                        // of loading the next segment.
                        if (this.phaseNumber == this.mapData.length - 1 || this.overheadStage) {
                            this.cameraX = this.tilesPerRow * 16 - 240 + this.segmentX;
                        } else {
                            // move on to the next map segment
                            this.showLoadingBox();
                            // This must run before segmentX and tilesPerRow change. isSolid reads
                            // the previous segment's origin from prevSegmentX and prevSegmentY,
                            // and segmentX advances by the old segment's pixel width.
                            this.prevSegmentX = this.segmentX;
                            this.segmentX += this.tilesPerRow * 16;
                            this.prevSegmentY = this.segmentY;
                            ++this.phaseNumber;
                            if (this.stageNumber == 1 && this.phaseNumber == 3) {
                                this.tileSheet = this.loadImage("m" + this.stageNumber + "" + 1);
                            } else if (this.stageNumber == 6 && this.phaseNumber == 3) {
                                this.tileSheet = this.loadImage("m" + this.stageNumber + "" + 1);
                            } else if (this.stageNumber != 3 || this.phaseNumber != 2) {
                                this.tileSheet = this.loadImage("m" + this.stageNumber + "" + this.phaseNumber);
                            }

                            if (this.stageNumber == 1) {
                                this.backdropImages[0] = null;
                                if (this.phaseNumber == 1) {
                                    this.enemyImages[0] = this.loadImage("1100");
                                } else if (this.phaseNumber == 2) {
                                    this.backdropImages[0] = this.loadImage("120");
                                    this.enemyImages[0] = this.loadImage("1300");
                                }
                            } else if (this.stageNumber == 3 && this.phaseNumber == 4) {
                                // The old sprite images are released before the 11 new ones are
                                // allocated, so both sets never need to be in memory at once.
                                for(i = 0; i < this.enemyImages.length; ++i) {
                                    this.enemyImages[i] = null;
                                }

                                this.enemyImages = null;
                                this.unloadBoss();
                                this.enemyImages = new Image[11];

                                for(i = 0; i < this.enemyImages.length; ++i) {
                                    this.enemyImages[i] = this.loadImage("" + (3400 + i));
                                }

                                this.loadEnemy("b34");
                                this.objectImage = this.loadImage("b34");
                                this.extraObjectImage = this.loadImage("b34_");
                                this.bufferTiles = new byte[240];
                            }

                            // prevCellsPerRow must keep the old width before cellsPerRow is recomputed
                            // below.
                            this.prevCellsPerRow = this.cellsPerRow;
                            if (this.stageNumber == 3 && this.phaseNumber == 3) {
                                this.cellRows = 124;
                                this.tileRows = 62;
                                this.segmentY = 0;
                            } else if (this.stageNumber == 6 && this.phaseNumber == 2) {
                                this.backdropImages[0] = null;
                                this.cellRows = 92;
                                this.tileRows = 46;
                                this.segmentY = 0;
                            } else if (this.stageNumber == 6 && this.phaseNumber == 3) {
                                this.cellRows = 32;
                                this.tileRows = 16;
                            } else {
                                this.cellRows = 28;
                                this.tileRows = 14;
                            }

                            // cellsPerRow counts collision cells per row. With 896 bytes and
                            // cellRows 28, that gives 32 bytes, so cellsPerRow is 256 cells and
                            // tilesPerRow is 128 tiles (2048 pixels). tileRows is always
                            // cellRows / 2, because a 16-pixel tile spans two 8-pixel cells.
                            this.cellsPerRow = this.mapFlags[this.phaseNumber].length / this.cellRows * 8;
                            this.tilesPerRow = this.cellsPerRow / 2;
                            if (this.stageNumber == 3 && (this.phaseNumber == 2 || this.phaseNumber == 3)) {
                                this.tilesPerRow = 62;
                            }
                        }
                    }

                    // With 4-pixel steps, remainder 4 is the first position past a 16-pixel
                    // boundary, so each new column is drawn exactly once.
                    if (this.cameraX % 16 == 4 || this.cameraX % 16 == 2 && this.stageNumber == 5) {
                        // The new column is at cameraX + 240, just past the visible 240 pixels,
                        // wrapped into the 256-wide buffer.
                        this.bufferGraphics.setClip((this.cameraX + 240) % 256 / 16 * 16, 0, 16, 240);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect((this.cameraX + 240) % 256 / 16 * 16, 0, 16, 240);
                        if (!this.overheadStage) {
                            if (!(this.stageNumber == 1 && (this.phaseNumber == 1 || this.phaseNumber == 3) ) && (this.stageNumber != 3 || this.phaseNumber <= 0) && (this.stageNumber != 6 || this.cameraX <= 2048)) {
                                this.bufferGraphics.drawImage(this.backdropImages[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240) * 1 % this.backdropImages[0].getWidth(), this.cameraY % 240 * 1, 0);
                                if (this.cameraY % 240 != 0) {
                                    this.bufferGraphics.drawImage(this.backdropImages[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240) * 1 % this.backdropImages[0].getWidth(), this.cameraY % 240 * 1 - this.backdropImages[0].getHeight(), 0);
                                }
                            } else if (this.stageNumber == 6 && this.cameraX > 2960) {
                                for(i = 1; i < 8; ++i) {
                                    this.bufferGraphics.drawImage(this.backdropImages[0], (this.cameraX + 240) % 256 / 16 * 16 - (this.cameraX - 4 + 240 - 3168) * 1, i * this.backdropImages[0].getHeight(), 0);
                                }
                            }
                        }

                        for(i = 0; i < 15 && (this.cameraY - this.segmentY) / 16 + i < this.tileRows; ++i) {
                            tileIndex = (i + (this.cameraY - this.segmentY) / 16) * this.tilesPerRow + (this.cameraX + 240 - this.segmentX) / 16;
                            tile = this.mapData[this.phaseNumber][tileIndex] & 255;
                            if (tile != 255) {
                                this.bufferGraphics.setClip((this.cameraX + 240) % 256 / 16 * 16, (i + this.cameraY % 240 / 16) % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.tileSheet, ((this.cameraX + 240) % 256 / 16 - tile % 16) * 16, ((i + this.cameraY % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.overheadStage || this.stageNumber == 3 && this.phaseNumber == 4) {
                                    this.bufferTiles[(this.cameraX + 240) % 256 / 16 + (i + this.cameraY % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.overheadStage) {
                        if (this.sceneryLayers != null) {
                            for(i = 0; i < this.sceneryLayers.length; ++i) {
                                this.advanceLayerScroll(i);
                            }
                        }

                        this.advanceClimbIndex();
                    }
                    break;
                case 2:
                    this.cameraY -= 4;
                    if (this.cameraY < this.segmentY) {
                        this.cameraY = this.segmentY;
                    }

                    // Stage 3 phase 1 draws the new row at remainder 15 instead of 12 once cameraY
                    // reaches 1280.
                    if (this.cameraY % 16 == 12 && (this.stageNumber != 3 || this.phaseNumber != 1 || this.cameraY < 1280) || this.stageNumber == 3 && this.phaseNumber == 1 && this.cameraY >= 1280 && this.cameraY % 16 == 15 || this.cameraY % 16 == 14 && this.stageNumber == 5) {
                        this.bufferGraphics.setClip(0, this.cameraY % 240 / 16 * 16, 256, 16);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect(0, this.cameraY % 240 / 16 * 16, 256, 16);
                        if (this.stageNumber == 3 && this.phaseNumber == 1 && this.cameraY >= 1920) {
                            this.bufferGraphics.drawImage(this.backdropImages[0], 0, this.cameraY % 240 / 16 * 16 - (this.cameraY - 1935) * 1, 0);
                        } else if (this.stageNumber == 6 && this.phaseNumber == 2 && this.cameraY < 208) {
                            this.bufferGraphics.drawImage(this.backdropImages[0], 96, this.cameraY / 32 * this.backdropImages[0].getHeight(), 0);
                        }

                        for(i = 0; i < 16 && (this.cameraX - this.segmentX) / 16 + i < this.tilesPerRow; ++i) {
                            tileIndex = (this.cameraY - this.segmentY) / 16 * this.tilesPerRow + (this.cameraX - this.segmentX) / 16 + i;
                            tile = this.mapData[this.phaseNumber][tileIndex] & 255;
                            if (tile != 255) {
                                this.bufferGraphics.setClip((i + this.cameraX % 256 / 16) % 16 * 16, this.cameraY % 240 / 16 % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.tileSheet, ((i + this.cameraX % 256 / 16) % 16 - tile % 16) * 16, (this.cameraY % 240 / 16 % 15 - tile / 16) * 16, 0);
                                if (this.overheadStage) {
                                    this.bufferTiles[(i + this.cameraX % 256 / 16) % 16 + this.cameraY % 240 / 16 % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (!this.overheadStage) {
                        this.advanceLayerScroll(0);
                        this.advanceClimbIndex();
                    }
                    break;
                case 3:
                    // In stage 4, the real camera x lives in sceneryIndices[0] and cameraX is left at
                    // 0 outside this step. It is restored here and stored back below.
                    if (this.stageNumber == 4) {
                        this.cameraX = this.sceneryIndices[0];
                    }

                    this.cameraX -= 4;

                    if (this.cameraX < 0) {
                        this.cameraX = 0;
                    }

                    if (this.cameraX % 16 == 12 && (this.stageNumber != 4 || this.phaseNumber != 1 ) || this.stageNumber == 4 && this.phaseNumber == 1 && this.cameraX % 16 == 14 || this.cameraX % 16 == 14 && this.stageNumber == 5) {
                        this.bufferGraphics.setClip(this.cameraX % 256 / 16 * 16, 0, 16, 240);
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect(this.cameraX % 256 / 16 * 16, 0, 16, 240);

                        // Unlike the right and up cases, this index does not subtract segmentX
                        // or segmentY.
                        for(i = 0; i < 15 && this.cameraY / 16 + i < this.tileRows; ++i) {
                            tileIndex = (i + this.cameraY / 16) * this.tilesPerRow + this.cameraX / 16;
                            tile = this.mapData[this.phaseNumber][tileIndex] & 255;

                            if (tile != 255) {
                                this.bufferGraphics.setClip(this.cameraX % 256 / 16 * 16, (i + this.cameraY % 240 / 16) % 15 * 16, 16, 16);
                                this.bufferGraphics.drawImage(this.tileSheet, (this.cameraX % 256 / 16 - tile % 16) * 16, ((i + this.cameraY % 240 / 16) % 15 - tile / 16) * 16, 0);
                                if (this.overheadStage) {
                                    this.bufferTiles[this.cameraX % 256 / 16 + (i + this.cameraY % 240 / 16) % 15 * 16] = (byte)tile;
                                }
                            }
                        }
                    }

                    if (this.stageNumber == 4) {
                        this.sceneryIndices[0] = (short)this.cameraX;
                        this.cameraX = 0;
                    }
                    break;
                case 4:
                    this.cameraY += 4;
                    // The view is 224 pixels tall. With tileRows = 14, the map is 224 pixels
                    // tall, so cameraY is held at 0.
                    if (this.cameraY + 224 > this.tileRows * 16) {
                        this.cameraY = this.tileRows * 16 - 224;
                    }

                    if (this.cameraY % 16 != 4 && (this.cameraY % 16 != 2 || this.stageNumber != 5)) {
                        break;
                    }

                    this.bufferGraphics.setClip(0, (this.cameraY + 224) % 240 / 16 * 16, 256, 16);
                    this.bufferGraphics.setColor(0);
                    this.bufferGraphics.fillRect(0, (this.cameraY + 224) % 240 / 16 * 16, 256, 16);

                    for(i = 0; i < 16 && this.cameraX / 16 + i < this.tilesPerRow; ++i) {
                        tileIndex = (this.cameraY + 224) / 16 * this.tilesPerRow + this.cameraX / 16 + i;
                        tile = this.mapData[this.phaseNumber][tileIndex] & 255;
                        if (tile != 255) {
                            this.bufferGraphics.setClip((i + this.cameraX % 256 / 16) % 16 * 16, (this.cameraY + 224) % 240 / 16 % 15 * 16, 16, 16);
                            this.bufferGraphics.drawImage(this.tileSheet, ((i + this.cameraX % 256 / 16) % 16 - tile % 16) * 16, ((this.cameraY + 224) % 240 / 16 % 15 - tile / 16) * 16, 0);
                            if (this.overheadStage) {
                                this.bufferTiles[(i + this.cameraX % 256 / 16) % 16 + (this.cameraY + 224) % 240 / 16 % 15 * 16] = (byte)tile;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves firstClimbPoint past climb points the camera has already reached. With scrollingUp it compares y
     * against cameraY + 224, otherwise x against cameraX. It stops at the first climb point that has not
     * been reached.
     */
    public void advanceClimbIndex() {
        for(int index = this.firstClimbPoint; index <= this.climbPoints.length / 2 - 1; ++index) {
            if (this.scrollingUp) {
                if (this.climbPoints[index * 2 + 1] - this.cameraY < 224) {
                    return;
                }

                ++this.firstClimbPoint;
            } else {
                if (this.climbPoints[index * 2] - this.cameraX > 0) {
                    return;
                }

                ++this.firstClimbPoint;
            }
        }
    }

    public void paintScenery(Graphics g) {
        // Starts dying once playerPosY reaches 176, before cameraX 6416, unless playerDead or
        // playerCountdown is non-zero.
        if (this.playerPosY >= 176 && this.cameraX < 6416 && !this.playerDead && this.playerCountdown == 0) {
            this.beginDying();
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        int x;
        // Rewinds x to 0 or below so the tiled strip covers the left edge. The step uses frame 0's
        // width, which assumes all four frames are equally wide.
        for(x = this.cameraX % this.effectImages[0].getWidth(); x > 0; x -= this.effectImages[0].getWidth()) {
        }

        for(; x < 240; x += this.effectImages[this.gameTick % 4].getWidth()) {
            if (this.cameraX >= 6414) {
                // From cameraX 6414 the strip is drawn as eight 8-pixel bands, each clipped to
                // stripHeight rows. An eventTable value of 16 leaves 4 rows per band, and 32 or more
                // hides the strip.
                int stripHeight = 8 - this.eventTable[(this.eventQueueEnd + 11) * 4 + 3] / 4;

                if (stripHeight > 0) {
                    for(int strip = 0; strip < 8; ++strip) {
                        g.setClip(x, (160 + 8 * strip) * 1, this.effectImages[0].getWidth(), stripHeight);
                        g.drawImage(this.effectImages[this.gameTick % 4], x, 160, 0);
                    }
                }
            } else {
                g.drawImage(this.effectImages[this.gameTick % 4], x, 160, 0);
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Fills the first free one of 20 four-short slots, where -1 in the first short marks a slot as
     * free. It returns the slot number, or -1 when all 20 are taken.
     */
    public int spawnEffect(int x, int width, int height, int y, int offset) {
        for(int slot = 0; slot < 20; ++slot) {
            if (this.effectSlots[slot * 4] == -1) {
                // x and y are stored with 8 fractional bits. The short cast keeps only the low 16
                // bits, so x outside -128..127 wraps.
                this.effectSlots[slot * 4] = (short)(x << 8);
                this.effectSlots[slot * 4 + 1] = (short)((y << 8) + offset);
                this.effectSlots[slot * 4 + 2] = (short)width;
                this.effectSlots[slot * 4 + 3] = (short)height;
                return slot;
            }
        }

        return -1;
    }

    public void spawnBullets()
    {
        byte type;
        int len;
        int bulletsToSpawn;
        int speed;
        int anim;
        type = currentWeapon;
        len = 0;
        anim = 0;
        // The 0x80 bit of heldKeys is a one-shot request that is cleared here. In hero state
        // 23 it turns this call into weapon 7 with speed 0.
        if ((heldKeys & 0x80) != 0)
        {
            heldKeys &= ~0x80;
            if (playerAnimState == 23)
            {
                type = 7;
                aimDirection = 0;
                anim = 24;
                recoil = 16;
            }
        }
        // fireTick cycles through 0..119. The negative test catches the byte wrapping past 127.
        if (++fireTick >= 120 || fireTick < 0)
        {
            fireTick = 0;
        }
        if (playerDead || (onVehicle || !bulletsLoaded) && type != 7)
        {
            // Parking the counter at 119 makes the next firing tick wrap it to 0. Since 0 is a
            // multiple of every interval, a shot leaves on the first frame that fire is held
            // again.
            fireTick = 119;
        }
        else
        {
            // These hero states spawn nothing. If weapon 6 has shots counted, resetPlayerBullets runs
            // first.
            if (playerAnimState == 16640 || playerAnimState == 16641 || playerAnimState == 16642 || playerAnimState == 20744)
            {
                if (chainLength != 0 && type == 6)
                {
                    resetPlayerBullets();
                }
                return;
            }
            // weapon 6 fills the first seven slots one shot at a time, the others use slots 6 to 19
            if (type == 6)
            {
                // chainLength counts weapon 6 shots up to seven and only advances while the slot it
                // names is free. The shot itself still takes the first free slot from 0.
                if (chainLength < 7 && playerBullets[chainLength * 4 + 0] == 0)
                {
                    chainLength++;
                }
                else
                {
                    return;
                }
            }
            else
            {
                // Other weapons fire only when fireTick is a multiple of their interval. They
                // scan from slot 6, so slots 0 to 5 stay with weapon 6.
                if (fireTick % fireIntervals[type - 1] <= 0)
                {
                    len = 6;
                }
                else
                {
                    return;
                }
            }
            speed = aimDirection;
            bulletsToSpawn = 1;
            if (type == 2 || type == 3)
            {
                bulletsToSpawn = 5;
            }
            for (; len < 20; len++)
            {

                if (playerBullets[len * 4 + 0] >> 8 == 0)
                {
                    // The muzzle x offset is mirrored by facing, but the y offset is not.
                    playerBullets[len * 4 + 2] = (short) (playerPosX + heroAnchors[playerAnimState >> 8 & 0x0f][playerSpriteFrame * 2 + 0] * (playerFacingRight ? 1 : -1));
                    playerBullets[len * 4 + 3] = (short) (playerPosY + heroAnchors[playerAnimState >> 8 & 0x0f][playerSpriteFrame * 2 + 1]);
                    bulletsToSpawn--;
                    switch (type)
                    {
                    case 1:
                        if (!overheadStage)
                        {
                            spawnEffect(0, playerBullets[len * 4 + 2], playerBullets[len * 4 + 3], 0, 0);
                        }
                        playerBullets[len * 4 + 1] = (short) speed;
                        break;
                    case 2:
                        anim = 1;
                        if (!overheadStage)
                        {
                            spawnEffect(2, playerBullets[len * 4 + 2], playerBullets[len * 4 + 3], 0, 0);
                        }
                        // fan the shots out around the aiming direction
                        speed = (aimDirection + (5 - bulletsToSpawn) / 2 * ((bulletsToSpawn % 2) == 0 ? -1 : 1) + 24) % 24;
                        playerBullets[len * 4 + 1] = (short) (speed + 256 * 5);
                        break;
                    case 3:
                        if (!overheadStage) spawnEffect(1, playerBullets[len * 4 + 2], playerBullets[len * 4 + 3], 0, 0);
                        if (speed != 0 && speed != 12)
                        {
                            if (speed == 6 || speed == 18)
                            {
                                anim = 5;
                            }
                            else
                            {
                                anim = 7;
                            }
                        }
                        else
                        {
                            anim = 3;
                        }
                        // All five shots share one direction. The high byte counts down 4 to 0, so
                        // each shot carries a different value.
                        playerBullets[len * 4 + 1] = (short) (speed + 256 * bulletsToSpawn);
                        break;
                    case 4:
                        if(!overheadStage) spawnEffect(3, playerBullets[len * 4 + 2], playerBullets[len * 4 + 3], 0, 0);
                        homingTimers[len] = 0;
                        // fall through
                    case 5:
                        if (speed == 6)
                        {
                            anim = 9;
                        }
                        else if (speed == 2 || speed == 3 || speed == 10 || speed == 9)
                        {
                            anim = 10;
                        }
                        else if (speed == 0 || speed == 12)
                        {
                            anim = 11;
                        }
                        else if (speed == 14 || speed == 21 || speed == 22 || speed == 15)
                        {
                            anim = 12;
                        }
                        else if (speed == 18)
                        {
                            anim = 13;
                        }
                        // Type 5 reuses type 4's direction table shifted by five animations. A
                        // direction in none of the lists keeps anim at 0.
                        anim += (type - 4) * 5;
                        if (type == 4)
                        {
                            playerBullets[len * 4 + 1] = (short) speed;
                            // Successive shots are staggered by 0, 2 or 4 pixels. With an interval
                            // of 4 and fireTick 8 the shot is lowered 4.
                            playerBullets[len * 4 + 3] += fireTick / fireIntervals[type - 1] % 3 * 2;
                        }
                        else
                        {
                            // Directions 0, 6, 12 and 18 get high byte 16, and all others get 20.
                            if (speed % 6 == 0)
                            {
                                playerBullets[len * 4 + 1] = (short) (speed + 256 * 16);
                            }
                            else
                            {
                                playerBullets[len * 4 + 1] = (short) (speed + 256 * 20);
                            }
                        }
                        break;
                    case 6:
                        if (overheadStage)
                        {
                            if (chainLength < 4)
                            {
                                anim = 19;
                            }
                            else if (chainLength < 6)
                            {
                                anim = 20;
                            }
                            else
                            {
                                anim = 21;
                            }
                        }
                        else
                        {
                            if (chainLength == 1)
                            {
                                anim = 19;
                            }
                            else if (chainLength < 4)
                            {
                                anim = 20;
                            }
                            else if (chainLength < 6)
                            {
                                anim = 21;
                            }
                            else if (chainLength == 6)
                            {
                                anim = 22;
                            }
                            else
                            {
                                anim = 23;
                            }
                        }
                        // The high byte runs 0..6 with the shot count.
                        playerBullets[len * 4 + 1] = (short) (speed + 256 * (chainLength - 1));
                        break;
                    case 7:
                        playerBullets[len * 4 + 1] = (short) (speed + 256 * 10);
                        break;

                    default:
                        break;
                    }
                    // The type byte is written last. A nonzero high byte is what marks the slot as
                    // taken for the scans above and in addPlayerBullet.
                    playerBullets[len * 4 + 0] = (short) ((type << 8) + anim);
                    // In stage 2 each shot records whether it was fired during playerState 1.
                    if (stageNumber == 2)
                    {
                        if (playerState == 1)
                        {
                            playerBulletUpperLevel[len] = true;
                        }
                        else
                        {
                            playerBulletUpperLevel[len] = false;
                        }
                    }
                    if (bulletsToSpawn <= 0)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the first free slot from 6 to 19 as type 9, anim 0, with the direction in the high
     * byte of word 1. Returns the slot index, or -1 when all are taken. blastOffsets holds six x
     * offsets then six y offsets, so direction runs 0..5.
     */
    public int addPlayerBullet(int direction, int EnemyX, int EnemyY)
    {//allocate sprite slot
        for (int i = 6; i < 20; i++)
        {
            if (playerBullets[i * 4 + 0] >> 8 == 0)
            {
                playerBullets[i * 4 + 0] = 0x900;
                playerBullets[i * 4 + 1] = (short) (direction << 8);
                playerBullets[i * 4 + 2] = (short) (EnemyX + blastOffsets[direction]); // X offset for this direction
                playerBullets[i * 4 + 3] = (short) (EnemyY + blastOffsets[6 + direction]); // Y offset for this direction
                return i;
            }
        }
        return -1;
    }

    /**
     * Each slot has four words. Word 0 holds the set in its high byte and the frame in its low
     * byte, and -1 marks a free slot. Word 1 holds speed in the low byte and angle in the high
     * byte. Words 2 and 3 are x and y.
     */
    public void updateEffects()
    {
        int spriteId;
        for (int i = 0; i < 20; i++)
        {
            if (effectSlots[i * 4 + 0] == -1)
            {
                continue;
            }
            switch (effectSlots[i * 4 + 0] >> 8)
            {
            case 0:
            case 1:
                // follow the hero's attach point for the current animation frame
                effectSlots[i * 4 + 2] = (short) (playerPosX + heroAnchors[playerAnimState >> 8 & 0x0f][(heroAnims[playerAnimState >> 8 & 0x0f][playerAnimState & 0xff][playerAnimStep] & 0xff) * 2 + 0] * (playerFacingRight ? 1 : -1));
                effectSlots[i * 4 + 3] = (short) (playerPosY + heroAnchors[playerAnimState >> 8 & 0x0f][(heroAnims[playerAnimState >> 8 & 0x0f][playerAnimState & 0xff][playerAnimStep] & 0xff) * 2 + 1]);
                break;
            case 4:
                // This pins y 8 below object 0 in objectSlots.
                effectSlots[i * 4 + 3] = (short) (objectSlots[4] + 8);
                break;
            case 54:
                // At its last frame set 54 turns into set 16 at frame 0 and skips the rest of this
                // tick.
                if ((effectSlots[i * 4 + 0] & 0xff) == worldEffectAnims[0].length - 1)
                {
                    effectSlots[i * 4 + 0] = 0x1000;
                    continue;
                }
                // fall through
            case 55:
                if (checkRectCollision(effectSlots[i * 4 + 2] - 8, effectSlots[i * 4 + 2] + 8, effectSlots[i * 4 + 3] - 8, effectSlots[i * 4 + 3] + 8))
                {
                    // Touching the 16-pixel box hurts the hero only while playerCountdown is 0.
                    if (playerCountdown == 0)
                    {
                        beginDying();
                    }
                }
                for (int k = 8; k < 20; k++)
                {  // clear the low byte of every object overlapping this effect
                    if (objectSlots[k * 5 + 0] != 0 && (objectSlots[k * 5 + 0] & 0xff) > 0)
                    {
                        byte[] offsets;
                        byte velocity;
                        if (objectSlots[k * 5 + 0] >> 8 == 31)
                        {
                            offsets = extraObjectBoxes;
                            velocity = extraObjectAnims[objectSlots[k * 5 + 2] >> 8][objectSlots[k * 5 + 2] & 0xff];
                        }
                        else
                        {
                            offsets = objectBoxes;
                            velocity = objectAnims[objectSlots[k * 5 + 2] >> 8][objectSlots[k * 5 + 2] & 0xff];
                        }
                        int dir;
                        if (cosine(objectSlots[k * 5 + 1] >> 8) <= 0)
                        {
                            dir = 1;
                        }
                        else
                        {
                            dir = -1;
                        }
                        // The x edges come from hit box entries 0 and 2. When dir is -1 they are
                        // swapped and negated so the box mirrors with facing. The y edges use
                        // entries 1 and 3.
                        if (intersects(objectSlots[k * 5 + 3] + offsets[velocity * 4 + 1 - dir] * dir,
                                objectSlots[k * 5 + 3] + offsets[velocity * 4 + 1 + dir] * dir,
                                objectSlots[k * 5 + 4] + offsets[velocity * 4 + 1],
                                objectSlots[k * 5 + 4] + offsets[velocity * 4 + 3],
                                effectSlots[i * 4 + 2] - 8,
                                effectSlots[i * 4 + 2] + 8,
                                effectSlots[i * 4 + 3] - 8,
                                effectSlots[i * 4 + 3] + 8))
                        {
                            objectSlots[k * 5 + 0] &= 0xff00;

                        }
                    }
                }
                break;
            case 17:
                if ((effectSlots[i * 4 + 0] & 0xff) >= commonEffectAnims[effectSlots[i * 4 + 0] >> 8].length - 1)
                {
                    // The set holds its last frame until its tick count passes 18, then frees
                    // itself and drops an item of type 1 to 7 through spawnPickup. In phase 1
                    // type 7 becomes 1, and the y passed is lowered 8 in place.
                    if ((effectSlots[i * 4 + 1] & 0xff) > 18)
                    {
                        effectSlots[i * 4 + 0] = -1;
                        int next = nextRandomLimit(7) + 1;
                        if (phaseNumber == 1 && next == 7)
                        {
                            next = 1;
                        }
                        spawnPickup(next, effectSlots[i * 4 + 2], effectSlots[i * 4 + 3] += 8, 6, next + 2);
                    }
                }
                else
                {
                    effectSlots[i * 4 + 0]++;
                }
                effectSlots[i * 4 + 1]++;
                if ((effectSlots[i * 4 + 1] & 0xff) % 3 == 0)
                {
                    spawnEffect(5, effectSlots[i * 4 + 2] + (nextRandomLimit(4) * 8) - 16, effectSlots[i * 4 + 3] + (nextRandomLimit(4) * 8) - 16, 6, 0);
                }
                // This skips the shared movement, frame advance and culling, as sets 52, 53 and 50
                // also do.
                continue;
            case 22:
                effectSlots[i * 4 + 2] += 2;
                break;
            case 52:
            case 53:
                effectSlots[i * 4 + 2] -= effectSlots[i * 4 + 1] & 0xff;
                effectSlots[i * 4 + 3] += 8;
                // The sprite falls 8 per tick. Reaching y 200 replaces it with set 51, keeping the
                // angle, at speed 8.
                if (effectSlots[i * 4 + 3] >= 200)
                {
                    effectSlots[i * 4 + 0] = -1;
                    spawnEffect(51, effectSlots[i * 4 + 2], effectSlots[i * 4 + 3], effectSlots[i * 4 + 1] >> 8, 8);
                }
                continue;
            case 24:
                if (effectSlots[i * 4 + 2] > 16 && (effectSlots[i * 4 + 0] & 0xff) == commonEffectAnims[effectSlots[i * 4 + 0] >> 8].length - 2)
                {
                    // While x is above 16 the frame is stepped back here and forward again below,
                    // which holds the second-to-last frame.
                    effectSlots[i * 4 + 0]--;
                }
                break;
            case 16:
                if ((effectSlots[i * 4 + 0] & 0xff) == commonEffectAnims[16].length - 1)
                {
                    // 0x3700 restarts the slot as set 55 at frame 0.
                    effectSlots[i * 4 + 0] = 0x3700;
                    continue;
                }
                break;
            case 50:
                effectSlots[i * 4 + 2] += (effectSlots[i * 4 + 1] & 0xff) * cosine(effectSlots[i * 4 + 1] >> 8) / 1000;
                effectSlots[i * 4 + 3] -= (effectSlots[i * 4 + 1] & 0xff) * sine(effectSlots[i * 4 + 1] >> 8) / 1000;
                if (effectSlots[i * 4 + 3] >= 200)
                {
                    if (effectSlots[i * 4 + 3] == 200)
                    {
                        effectSlots[i * 4 + 0] = -1;
                        continue;
                    }
                    // Landing past 200 bounces back under it, so 205 becomes 194, while exactly
                    // 200 frees the slot. This set skips the frame advance and screen culling
                    // below.
                    effectSlots[i * 4 + 3] = (short) (199 - effectSlots[i * 4 + 3] % 200);
                }
                continue;
            default:
                break;
            }
            if ((effectSlots[i * 4 + 1] & 0xff) > 0)
            {
                // Movement is speed times the angle's cosine or sine over 1000, so speed 4 with a
                // value of 500 moves 2 pixels.
                effectSlots[i * 4 + 2] += (effectSlots[i * 4 + 1] & 0xff) * cosine(effectSlots[i * 4 + 1] >> 8) / 1000;
                effectSlots[i * 4 + 3] -= (effectSlots[i * 4 + 1] & 0xff) * sine(effectSlots[i * 4 + 1] >> 8) / 1000;
            }
            effectSlots[i * 4 + 0]++;
            // free the slot when its animation ends or it leaves the screen
            if (effectSlots[i * 4 + 0] >> 8 > 50)
            {
                spriteId = effectSlots[i * 4 + 0] >> 8;
                // Sets above 50 are grouped four per stage, so in stage 2 set 55 reads
                // worldEffectAnims[1]. drawSprite uses the same remapping.
                if ((effectSlots[i * 4 + 0] & 0xff) >= worldEffectAnims[spriteId - 50 - (stageNumber - 1) * 4].length || effectSlots[i * 4 + 2] > cameraX + 240 + 16 || effectSlots[i * 4 + 2] < cameraX - 16 || effectSlots[i * 4 + 3] > cameraY + 224 + 16 || effectSlots[i * 4 + 3] < cameraY - 16)
                {

                    effectSlots[i * 4 + 0] = -1;
                }
            }
            else
            {
                spriteId = effectSlots[i * 4 + 0] >> 8;
                // The slot is freed once the frame runs past the set's length or the sprite is
                // more than 16 pixels outside the 240 by 224 view.
                if ((effectSlots[i * 4 + 0] & 0xff) >= commonEffectAnims[spriteId].length || effectSlots[i * 4 + 2] > cameraX + 240 + 16 || effectSlots[i * 4 + 2] < cameraX - 16 || effectSlots[i * 4 + 3] > cameraY + 224 + 16 || effectSlots[i * 4 + 3] < cameraY - 16)
                {

                    effectSlots[i * 4 + 0] = -1;
                }
            }
        }
    }

    public void drawEffects(Graphics g)
    {
        for (int i = 0; i < 20; i++)
        {
            // In stage 2 with layersInFront set, slots whose effectUpperLevel equals drawingLowerLevel are not drawn.
            if (effectSlots[i * 4 + 0] != -1 && (stageNumber != 2 || !layersInFront || drawingLowerLevel != effectUpperLevel[i]))
            {
                drawSprite(g, effectSlots[i * 4 + 0] >> 8, effectSlots[i * 4 + 2] - cameraX, effectSlots[i * 4 + 3] - cameraY, effectSlots[i * 4 + 0] & 0xff, false);
            }
        }
        // drawSprite leaves the clip on the last part it drew, so it is reset to the full screen
        // here.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void drawSprite(Graphics g, int set, int x, int y, int palette, boolean directdraw)
    {
        Image src;
        byte[] sdata_header;
        byte[][] sdata_ref;
        byte[][] sdata_frame;
        byte[] parts;
        int i;
        if (set < 50)
        {
            src = commonEffectImage;
            sdata_header = commonEffectClips;
            sdata_ref = commonEffectFrames;
            sdata_frame = commonEffectAnims;
        }
        else
        {
            src = worldEffectImage;
            sdata_header = worldEffectClips;
            sdata_ref = worldEffectFrames;
            sdata_frame = worldEffectAnims;
            set -= 50 + (stageNumber - 1) * 4;
        }
        // each part is: image rectangle index, x offset, y offset
        parts = sdata_ref[sdata_frame[set][palette]];
        for (palette = 0; palette < parts.length / 3; palette++)
        {
            i = parts[palette * 3] * 4;
            int xx = x * 1 + parts[palette * 3 + 1];
            int yy = y * 1 + parts[palette * 3 + 2];
            if (directdraw)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                // The x passed here works out to x minus the part offset minus the part width,
                // which mirrors the part around x. This path clips to the whole screen instead of
                // to each rectangle.
                drawDirect(g, src, sdata_header[i + 0] & 0xff, sdata_header[i + 1] & 0xff, sdata_header[i + 2], sdata_header[i + 3], 2, xx - (sdata_header[i + 2] + parts[palette * 3 + 1] * 2), yy, 0);
            }
            else
            {
                // Clipping to the part's size and shifting the whole sheet by the rectangle's
                // source corner shows only that rectangle at xx, yy.
                g.setClip(xx, yy, sdata_header[i + 2], sdata_header[i + 3]);
                g.drawImage(src, xx - (sdata_header[i + 0] & 0xff), yy - (sdata_header[i + 1] & 0xff), 0);
            }
        }
    }

	public void updatePlayerBullets(boolean flag) {
		// 物件移動與更新及物件碰撞檢查
		int k2 = 0;
		int l2 = 0;
		for (int j1 = 0; j1 < 20; j1++) {
			if (playerBullets[j1 * 4 + 0] >> 8 == 0) {
				continue;
			}
			int hit = 0;
			int k1 = 8;
			update: {
				switch (playerBullets[j1 * 4 + 0] >> 8) {
				case 2:
					if (playerBullets[j1 * 4 + 1] >> 8 > 0) {
						playerBullets[j1 * 4 + 1] -= 256;
					} else {
						playerBullets[j1 * 4 + 0] = 514;
					}
					// break update skips the shared frame advance at the end of the block. Only
					// types 9, 10, 11 and 15 reach it through a plain break.
					break update;
				case 3:
					if (playerBullets[j1 * 4 + 1] >> 8 > 0) {
						if (flag) {
							playerBullets[j1 * 4 + 1] -= 256;
						}
						k1 = 0;
					} else {
						k1 = 8;
					}
					if (flag) {
						// This swaps each odd frame with the even frame after it, e.g. 1 and 2, so
						// type 3 flickers between two frames.
						if (playerBullets[j1 * 4 + 0] % 2 == 0) {
							playerBullets[j1 * 4 + 0]--;
						} else {
							playerBullets[j1 * 4 + 0]++;
						}
					}
					break update;
				case 4:
					// 追蹤目標, 高兩位元為目標種類, 其餘高位元為目標索引
					if (flag) {
						if (homingTimers[j1] > 45) {
							// After 45 timer steps the high byte is cleared to kind 0. Kind 0 does
							// nothing once the timer is past 45, so the shot keeps its last
							// direction.
							playerBullets[j1 * 4 + 1] &= 0xff;
						} else {
							homingTimers[j1]++;
						}
					}
					int i2 = (playerBullets[j1 * 4 + 1] & 0x3fff) >> 8;
					switch ((playerBullets[j1 * 4 + 1] & 0xc000) >> 14) {
					case 0:
						if (homingTimers[j1] <= 45) {
							int l1 = -1;
							if ((l1 = findNearestObject(j1)) == -1) {
								// A failed search rotates the target kind. 0x9400 is kind 2 with
								// index 20, which fails the i2 < 20 test, so the next call
								// searches with findNearestEnemyBullet. 0xc500 is kind 3 with index 5,
								// which fails i2 < 5, so the call after that uses findNearestItem.
								// 0x4500 sets kind 1 with index 5.
								playerBullets[j1 * 4 + 1] = (short) (0x9400 + (playerBullets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, objectSlots[l1 * 5 + 3], objectSlots[l1 * 5 + 4] - 8);
							playerBullets[j1 * 4 + 1] = (short) (0x4000 + (l1 << 8) + newDir);
						}
						break;
					case 1:
						if (i2 < 20 && objectSlots[i2 * 5] != 0 && (objectSlots[i2 * 5 + 0] & 0xff) > 0 && (stageNumber != 3 || phaseNumber != 3 || i2 != 0 || (objectSlots[i2 * 5 + 2] & 0xff) == 2)) {
							int i1 = nextDirection(j1, objectSlots[i2 * 5 + 3], objectSlots[i2 * 5 + 4] - 8);
							playerBullets[j1 * 4 + 1] = (short) ((playerBullets[j1 * 4 + 1] & 0xff00) + i1);
						} else {
							int j2 = -1;
							if ((j2 = findNearestObject(j1)) == -1) {
								playerBullets[j1 * 4 + 1] = (short) (0x9400 + (playerBullets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, objectSlots[j2 * 5 + 3], objectSlots[j2 * 5 + 4] - 8);
							playerBullets[j1 * 4 + 1] = (short) (0x4000 + (j2 << 8) + newDir);
						}
						break;
					case 2:
						if (i2 < 20 && enemyBullets[i2 * 5] != 0 && (enemyBullets[i2 * 5 + 0] & 0x80) == 0) {
							int k2x = nextDirection(j1, enemyBullets[i2 * 5 + 3], enemyBullets[i2 * 5 + 4]);
							playerBullets[j1 * 4 + 1] = (short) ((playerBullets[j1 * 4 + 1] & 0xff00) + k2x);
						} else {
							int l2x = -1;
							if ((l2x = findNearestEnemyBullet(j1)) == -1) {
								playerBullets[j1 * 4 + 1] = (short) (0xc500 + (playerBullets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, enemyBullets[l2x * 5 + 3], enemyBullets[l2x * 5 + 4]);
							playerBullets[j1 * 4 + 1] = (short) (0x8000 + (l2x << 8) + newDir);
						}
						break;
					case 3:
						if (i2 < 5 && pickupSlots[i2 * 4] != 0 && (pickupSlots[i2 * 4 + 1] & 0xff) < 2) {
							int i3 = nextDirection(j1, pickupSlots[i2 * 4 + 2], pickupSlots[i2 * 4 + 3]);
							playerBullets[j1 * 4 + 1] = (short) ((playerBullets[j1 * 4 + 1] & 0xff00) + i3);
						} else {
							int j3 = -1;
							if ((j3 = findNearestItem(j1)) == -1) {
								playerBullets[j1 * 4 + 1] = (short) (0x4500 + (playerBullets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, pickupSlots[j3 * 4 + 2], pickupSlots[j3 * 4 + 3]);
							playerBullets[j1 * 4 + 1] = (short) (0xc000 + (j3 << 8) + newDir);
						}
						break;
					}
					byte byte0 = wrapAngle(playerBullets[j1 * 4 + 1] & 0xff);
					// Directions run 0 to 23, and d + 12 mod 24 is the reverse. Directions
					// mirrored around 6 share a frame, e.g. 3 and 9 both use frame 10.
					int j4;
					if (byte0 == 6) {
						j4 = 9;
					} else if (byte0 == 3 || byte0 == 9) {
						j4 = 10;
					} else if (byte0 == 0 || byte0 == 12) {
						j4 = 11;
					} else if (byte0 == 21 || byte0 == 15) {
						j4 = 12;
					} else if (byte0 == 18) {
						j4 = 13;
					} else {
						j4 = playerBullets[j1 * 4 + 0] & 0xff;
					}
					playerBullets[j1 * 4 + 0] = (short) ((playerBullets[j1 * 4 + 0] & 0xff00) + j4);
					break update;
				case 5:
					if (playerBullets[j1 * 4 + 1] >> 8 > 0) {
						playerBullets[j1 * 4 + 1] -= 256;
					} else {
						// This becomes type 9 frame 0 with a counter of 6. Type 9 passes counter -
						// 1 to addPlayerBullet on its frame 2.
						playerBullets[j1 * 4 + 0] = 2304;
						playerBullets[j1 * 4 + 1] = 1536;
					}
					break update;
				case 6:
					int k3 = playerBullets[j1 * 4 + 1] >> 8;
					if (overheadStage) {
						playerBullets[j1 * 4 + 1] = (short) (playerBullets[j1 * 4 + 1] & 0xff00 | aimDirection);
						k1 = 12;
						if (flag) {
							playerBullets[j1 * 4 + 0] += 3;
							// Stepping by 3 and pulling back by 9 once past 27 keeps the frame
							// inside a window of nine frames.
							if ((playerBullets[j1 * 4 + 0] & 0xff) > 27) {
								playerBullets[j1 * 4 + 0] -= 9;
							}
						}
					} else {
						if (k3 == 0) {
							if (chainLength > 6 && flag) {
								chainLength = (byte) (chainLength == 7 ? 8 : 7);
							}

							if ((playerBullets[j1 * 4 + 1] & 0xff) == aimDirection) {
								segmentTurning[0] = false;
							} else {
								playerBullets[j1 * 4 + 1] = (short) (playerBullets[j1 * 4 + 1] & 0xff00 | aimDirection);
								segmentTurning[0] = true;
							}
						} else {
							// 跟隨前一節的方向
							int k2x = playerBullets[(j1 - 1) * 4 + 1] & 0xff;
							if (!segmentTurning[k3 - 1]) {
								if ((playerBullets[j1 * 4 + 1] & 0xff) == k2x) {
									segmentTurning[k3] = false;
								} else {
									int l2x = steerDirection(k2x, playerBullets[j1 * 4 + 1] & 0xff);
									playerBullets[j1 * 4 + 1] = (short) (playerBullets[j1 * 4 + 1] & 0xff00 | l2x);
									segmentTurning[k3] = true;
								}
							} else {
								// While the previous segment is still turning, this one turns only
								// when it lags by more than 3 direction steps. This spreads the
								// bend along the chain.
								if (absolute((playerBullets[j1 * 4 + 1] & 0xff) - k2x) > 3) {
									int i3x = steerDirection(k2x, playerBullets[j1 * 4 + 1] & 0xff);
									playerBullets[j1 * 4 + 1] = (short) (playerBullets[j1 * 4 + 1] & 0xff00 | i3x);
									segmentTurning[k3] = true;
								} else {
									segmentTurning[k3] = false;
								}
							}
						}
						k1 = 12;
					}
					// The segment is placed at the hero anchor, mirrored by facing, plus k3 * k1
					// along its direction. For example, k3 = 2, k1 = 12 and cosine 1000 give 24
					// pixels.
					playerBullets[j1 * 4 + 2] = (short) (playerPosX + heroAnchors[playerAnimState >> 8 & 0xf][playerSpriteFrame * 2 + 0]
							* (playerFacingRight ? 1 : -1) + cosine(playerBullets[j1 * 4 + 1] & 0xff) * k3 * k1 / 1000);
					playerBullets[j1 * 4 + 3] = (short) (playerPosY + heroAnchors[playerAnimState >> 8 & 0xf][playerSpriteFrame * 2 + 1]
							- sine(playerBullets[j1 * 4 + 1] & 0xff) * k3 * k1 / 1000);
					break update;
				case 7:
					if (!flag) {
						if (playerBullets[j1 * 4 + 1] >> 8 > 0) {
							playerBullets[j1 * 4 + 1] -= 256;
						}
						if (!overheadStage) {
							spawnEffect(6, playerBullets[j1 * 4 + 2] - (10 - (playerBullets[j1 * 4 + 1] >> 8)) * 2, playerBullets[j1 * 4 + 3], 12, 8);
						}
					}
					// Speed rises as the counter falls: counter 10 gives 0, counter 0 gives 10.
					// The trail is spawned 2 * speed behind on x.
					k1 = 10 - (playerBullets[j1 * 4 + 1] >> 8);
					break update;
				case 9:
					if ((playerBullets[j1 * 4 + 1] >> 8 > 0) && ((playerBullets[j1 * 4 + 0] & 0xff) == 2)) {
						int l3 = addPlayerBullet((playerBullets[j1 * 4 + 1] >> 8) - 1, playerBullets[j1 * 4 + 2], playerBullets[j1 * 4 + 3]);
						if (l3 != -1 && stageNumber == 2) {
							if (playerBulletUpperLevel[j1]) {
								playerBulletUpperLevel[l3] = true;
							} else {
								if (playerBullets[l3 * 4 + 2] < 400 || playerBullets[l3 * 4 + 2] > 496) {
									playerBullets[l3 * 4 + 0] = 0;
								} else {
									playerBulletUpperLevel[l3] = false;
								}
							}
						}
					}
					k1 = 0;
					break;
				case 10:
				case 11:
					break;
				case 15:
					k1 = 0;
					break;
				default:
					break update;
				}

				playerBullets[j1 * 4 + 0]++;
				// Once the frame reaches the length of this type's frame list, the slot is freed.
				// Collision and movement are then skipped.
				if ((playerBullets[j1 * 4 + 0] & 0xff) >= commonEffectAnims[playerBullets[j1 * 4 + 0] >> 8].length) { // 動畫已完成
					playerBullets[j1 * 4 + 0] = 0;
					continue;
				}
			}
			// Collision applies to types below 9 and to the first four frames of type 9.
			if (playerBullets[j1 * 4 + 0] >> 8 < 9 || playerBullets[j1 * 4 + 0] >> 8 == 9 && (playerBullets[j1 * 4 + 0] & 0xff) < 4) { // 檢查碰撞
				int letter = -1;
				if (stageNumber == 1 && cameraX < 592) {
					if (tryBreakBlock(j1)) {
						letter = 0;
						hit = 2;
					}
				} else if (overheadStage) {
					int j4 = getTileAttribute(playerBullets[j1 * 4 + 2], playerBullets[j1 * 4 + 3]);
					if (playerBullets[j1 * 4 + 0] >> 8 < 6 && j4 == 1) {
						if (playerBullets[j1 * 4 + 0] >> 8 == 5) {
							playerBullets[j1 * 4 + 0] = 2304;
							playerBullets[j1 * 4 + 1] = 1536;
						} else {
							playerBullets[j1 * 4 + 0] = 3840;
						}
						continue;
					}
					if (stageNumber == 2) {
						byte byte2 = wrapAngle(playerBullets[j1 * 4 + 1] & 0xff);
						if (playerBullets[j1 * 4 + 0] >> 8 == 6 && playerPosX >= 400 && playerPosX <= 496 && (playerState != 1 || !(playerPosY >= 432 && playerPosY <= 528)) && (playerPosY >= 416 && playerPosY <= 544 && j4 == 1 || playerPosY < 416 && playerBullets[j1 * 4 + 3] >= 416 && j4 == 1
								|| (playerBullets[j1 * 4 + 2] <= 400 || playerBullets[j1 * 4 + 2] >= 496) && j4 == 3 || playerPosY > 544 && (playerBullets[j1 * 4 + 3] < 544 && j4 == 1 || (playerBullets[j1 * 4 + 2] <= 400 || playerBullets[j1 * 4 + 2] >= 496) && j4 == 3))) {
							chainLength = (byte) j1;
							// This reuses j1 to clear the remaining chain segments up to slot 6.
							// It leaves j1 at 7, so the outer continue resumes at slot 8.
							for (; j1 < 7; j1++) {
								playerBullets[j1 * 4 + 0] = 0;
							}

							continue;
						}

						int i4 = classifyMove(j4, byte2, playerBullets[j1 * 4 + 2], playerBullets[j1 * 4 + 3], playerBulletUpperLevel[j1] ? 1 : 0);
						if (i4 == 0 || !playerBulletUpperLevel[j1] && (playerBullets[j1 * 4 + 2] < 400 || playerBullets[j1 * 4 + 2] > 496)) {
							if (playerBullets[j1 * 4 + 0] >> 8 == 5) {
								playerBullets[j1 * 4 + 0] = 2304;
								playerBullets[j1 * 4 + 1] = 1536;
							} else if (playerBullets[j1 * 4 + 0] >> 8 == 6) {
								if (!playerBulletUpperLevel[j1] && playerPosX >= 384 && playerPosX <= 512 && playerPosY >= 416 && playerPosY <= 544 && playerState == 0) {
									chainLength = (byte) j1;
									for (; j1 < 7; j1++) {
										playerBullets[j1 * 4 + 0] = 0;
									}
								}
							} else if (playerBulletUpperLevel[j1]) {
								playerBullets[j1 * 4 + 0] = 0;
							} else {
								playerBullets[j1 * 4 + 0] = 3840;
							}
							continue;
						}
						if (i4 == 3) {
							playerBulletUpperLevel[j1] = true;
						} else if (i4 == 2) {
							playerBulletUpperLevel[j1] = false;
						}
						if (playerBullets[j1 * 4 + 0] >> 8 == 6) {
							if ((playerPosX >= 400 && playerPosX <= 496 && (playerPosY <= 416 || playerPosY >= 544) || playerState == 0) && playerBullets[j1 * 4 + 3] < 544 && playerBullets[j1 * 4 + 3] > 416) {
								playerBulletUpperLevel[j1] = false;
							} else if (playerBullets[j1 * 4 + 3] > 544 || playerBullets[j1 * 4 + 3] < 416) {
								playerBulletUpperLevel[j1] = true;
							}
						}
					}
				}
				// A type 6 segment is tested only on flagged even frames.
				if (letter == -1 && (playerBullets[j1 * 4 + 0] >> 8 != 6 || playerBullets[j1 * 4 + 0] >> 8 == 6 && flag && gameTick % 2 == 0)) {
					letter = checkHit(j1);
					if (letter != -1) {
						if (stageNumber == 1 && (phaseNumber == 0 && (letter == 7 || letter == 8) || phaseNumber == 1 || phaseNumber == 3 && letter > 3)) {
							hit = 2;
						} else if ((stageNumber == 2 || stageNumber == 5) && (phaseNumber == 0 && letter == 4 || phaseNumber == 1)) {
							hit = 2;
						} else if (stageNumber == 3 && (phaseNumber == 0 && letter < 5 || phaseNumber == 1 || phaseNumber == 2 && letter == 33 || phaseNumber == 3 && letter > 3 || phaseNumber == 4)) {
							hit = 2;
						} else if (stageNumber == 4 && (phaseNumber == 0 && letter == 31 || phaseNumber == 1 && letter < 31 || phaseNumber >= 2)) {
							hit = 2;
						} else if (stageNumber == 6 && (phaseNumber == 0 && (letter == 2 || letter == 31) || phaseNumber == 1 && (letter == 6 || letter == 7 || letter == 8 || letter == 11) || phaseNumber == 2 || phaseNumber == 3 && letter != 1 && letter != 4 || phaseNumber > 3)) {
							hit = 2;
						}
					}
				}
				if (letter == -1) {
					letter = checkEnemyBulletHit(j1);
				}
				if (letter == -1) {
					letter = checkItemHit(j1);
				}
				// Type 3 passes through ordinary hits. Only a hit == 2 target removes it.
				if (letter != -1 && hit == 0 && playerBullets[j1 * 4 + 0] >> 8 != 3) {
					hit = 1;
				}
			}
			if (hit == 0) { // 物件移動
				if (playerBullets[j1 * 4 + 0] >> 8 != 6) {
					// sine and cosine are scaled by 1000, so speed 8 at 707 moves 5 pixels,
					// truncated. y is subtracted because screen y grows downward.
					playerBullets[j1 * 4 + 2] += k1 * cosine(playerBullets[j1 * 4 + 1] & 0xff) / 1000;
					playerBullets[j1 * 4 + 3] -= k1 * sine(playerBullets[j1 * 4 + 1] & 0xff) / 1000;
					// Shots are freed 16 pixels beyond the 240 by 224 view.
					if (playerBullets[j1 * 4 + 2] > cameraX + 240 + 16 || playerBullets[j1 * 4 + 2] < cameraX - 16 || playerBullets[j1 * 4 + 3] > cameraY + 224 + 16 || playerBullets[j1 * 4 + 3] < cameraY - 16) {
						playerBullets[j1 * 4 + 0] = 0; // 超出畫面則移除
					}
				}
			} else {
				switch (playerBullets[j1 * 4 + 0] >> 8) {
				case 1:
				case 2:
				case 4:
					if (overheadStage) {
						playerBullets[j1 * 4 + 0] = 3840;
					} else {
						playerBullets[j1 * 4 + 0] = 2560;
						// Type 10 with counter 8 gets the reversed direction, e.g. 5 becomes 17,
						// so the shot bounces back.
						playerBullets[j1 * 4 + 1] = (short) (0x800 + ((playerBullets[j1 * 4 + 1] & 0xff) + 12) % 24);
					}
					break;

				case 3:
					if (hit == 2) {
						playerBullets[j1 * 4 + 0] = 0;
					}
					break;

				case 5:
					playerBullets[j1 * 4 + 0] = 2304;
					playerBullets[j1 * 4 + 1] = 1536;
					break;
				}
			}
		}

	}

	public void drawPlayerBullets(Graphics g) {
		int table = 0;
		if (overheadStage) {
			table = 1;
		}
		for (int k = 0; k < 20; k++) {
			if (playerBullets[k * 4 + 0] >> 8 == 0) {
				continue;
			}
			// In stage 2 with layersInFront set, only sprites whose playerBulletUpperLevel differs from drawingLowerLevel
			// are drawn.
			if (stageNumber == 2 && layersInFront && drawingLowerLevel == playerBulletUpperLevel[k]) {
				continue;
			}
			if (playerBullets[k * 4 + 0] >> 8 > 7) {
				drawSprite(g, playerBullets[k * 4 + 0] >> 8, playerBullets[k * 4 + 2] - cameraX, playerBullets[k * 4 + 3] - cameraY, playerBullets[k * 4 + 0] & 0xff, false);
				continue;
			}
			int dir = playerBullets[k * 4 + 1] & 0xff;
			int frame = playerBullets[k * 4 + 0] & 0xff;
			int clipBase = playerBulletFrames[table][frame][0] * 4;
			int drawX = (playerBullets[k * 4 + 2] - cameraX) * 1 + playerBulletFrames[table][frame][1];
			int drawY = (playerBullets[k * 4 + 3] - cameraY) * 1 + playerBulletFrames[table][frame][2];
			// Frames 9 to 18 facing directions 7 to 17, frames 7 and 8 at directions 9 or 21, and
			// type 6 while chainLength is even all go through drawDirect with mode 2. Everything
			// else is clipped straight from the sheet.
			if (frame > 8 && frame < 19 && dir > 6 && dir < 18 || (frame == 7 || frame == 8) && (dir == 9 || dir == 21) || chainLength % 2 == 0 && playerBullets[k * 4 + 0] >> 8 == 6 && !overheadStage) {
				g.setClip(0, 0, screenWidth, screenHeight);
				drawDirect(g, playerBulletImage, playerBulletClips[table][clipBase + 0] & 0xff, playerBulletClips[table][clipBase + 1] & 0xff, playerBulletClips[table][clipBase + 2], playerBulletClips[table][clipBase + 3], 2, drawX - (playerBulletClips[table][clipBase + 2] + playerBulletFrames[table][playerBullets[k * 4 + 0] & 0xff][1] * 2), drawY, 0);
			} else {
				// The clip rectangle is the frame size, and the sheet is offset by the frame's
				// origin, so only that frame shows.
				g.setClip(drawX, drawY, playerBulletClips[table][clipBase + 2], playerBulletClips[table][clipBase + 3]);
				g.drawImage(playerBulletImage, drawX - (playerBulletClips[table][clipBase + 0] & 0xff), drawY - (playerBulletClips[table][clipBase + 1] & 0xff), 0);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public boolean tryBreakBlock(int id) {
		// propSlots[0] holds type 1 in the high byte and remaining hits in the low byte.
		if (!(propSlots[0] >> 8 == 1 && cameraX >= 64)) {
			return false;
		}

		if (collides(id, 0, (int) propSlots[1] - 24, propSlots[1] + 24, propSlots[2] - 48, propSlots[2])) {
			propSlots[0]--;
			if ((propSlots[0] & 0xff) == 0) {
				// When the hits reach zero, it becomes type 2 and the 2-by-4 tile block at columns
				// 4 and 5, rows 21 to 24, is cleared. The row stride is cellsPerRow / 8, e.g. 80 for
				// a width of 640.
				propSlots[0] = 512;
				mapFlags[phaseNumber][4 + cellsPerRow / 8 * 21] = 0;
				mapFlags[phaseNumber][5 + cellsPerRow / 8 * 21] = 0;
				mapFlags[phaseNumber][4 + cellsPerRow / 8 * 22] = 0;
				mapFlags[phaseNumber][5 + cellsPerRow / 8 * 22] = 0;
				mapFlags[phaseNumber][4 + cellsPerRow / 8 * 23] = 0;
				mapFlags[phaseNumber][5 + cellsPerRow / 8 * 23] = 0;
				mapFlags[phaseNumber][4 + cellsPerRow / 8 * 24] = 0;
				mapFlags[phaseNumber][5 + cellsPerRow / 8 * 24] = 0;
			}
			// Every hit returns true, including the one that breaks the block.
			return true;
		}

		return false;
	}

    /**
     * Tests the box k..l by i1..j1 against the 240x224 screen when i == -1, or against bullet i.
     * Bullet kinds above 7 use a fixed 16x16 box around the bullet. Other kinds use the frame's
     * left, top, right and bottom offsets from playerBulletBoxes[j].
     */
    public boolean collides(int i, int j, int k, int l, int i1, int j1) {
        if(i == -1)
            return intersects(k, l, i1, j1, cameraX, cameraX + 240, cameraY, cameraY + 224);
        if((playerBullets[i * 4] >> 8) > 7)
            return intersects(k, l, i1, j1, playerBullets[i * 4 + 2] - 8, playerBullets[i * 4 + 2] + 8, playerBullets[i * 4 + 3] - 8, playerBullets[i * 4 + 3] + 8);
        else
            return intersects(k, l, i1, j1, playerBullets[i * 4 + 2] + playerBulletBoxes[j][(playerBullets[i * 4] & 0xff) * 4 + 0], playerBullets[i * 4 + 2] + playerBulletBoxes[j][(playerBullets[i * 4] & 0xff) * 4 + 2], playerBullets[i * 4 + 3] + playerBulletBoxes[j][(playerBullets[i * 4] & 0xff) * 4 + 1], playerBullets[i * 4 + 3] + playerBulletBoxes[j][(playerBullets[i * 4] & 0xff) * 4 + 3]);
    }

    public int checkHit(int i) {
        int j = 0;
        // Selects which playerBulletBoxes table collides uses.
        if(overheadStage)
            j = 1;
        // In stage 6 phase 3, once bossCounter reaches 6, a screen-wide check hits nothing.
        if(i == -1 && stageNumber == 6 && phaseNumber == 3 && bossCounter == 6)
            return -1;
        // objectSlots holds 5 shorts per sprite: type and hit points, facing, animation and
        // frame, x, and y.
        for(int k = 0; k < 20; k++) {
            if((objectSlots[k * 5 + 0] & 0xff) <= 0)
                continue;
            // Kind 6 bullets pass through sprites. Bullet 0 clears the per-sprite flag, the other
            // bullets skip flagged sprites, and no index is returned for this kind.
            if(i != -1 && (playerBullets[i * 4 + 0] >> 8) == 6) {
                if(i == 0)
                    bulletHit[k] = false;
                else
                if(bulletHit[k])
                    continue;
            }
            if(i != -1)
            {
                if(stageNumber == 6 && phaseNumber == 1 && (objectSlots[k * 5 + 0] >> 8) == 12)
                    continue;
                if(stageNumber == 2 && playerBulletUpperLevel[i] != objectUpperLevel[k])
                    continue;
                if(stageNumber == 5 && phaseNumber == 1 && k == 0)
                    continue;
                if(stageNumber == 3 && phaseNumber == 2 && (objectSlots[k * 5 + 0] >> 8) == 3)
                    continue;
            }
            int l;
            int i1;
            int k1;
            int l1;
            // Types 31 and up read frames from extraObjectAnims and boxes from extraObjectBoxes. All other
            // types use objectAnims and objectBoxes.
            if((objectSlots[k * 5 + 0] >> 8) >= 31) {
                byte byte0 = extraObjectAnims[objectSlots[k * 5 + 2] >> 8][objectSlots[k * 5 + 2] & 0xff];
                l = objectSlots[k * 5 + 4] + extraObjectBoxes[byte0 * 4 + 1];
                l1 = objectSlots[k * 5 + 4] + extraObjectBoxes[byte0 * 4 + 3];
                // Facing values 6 to 18 use the frame box as stored. Any other facing mirrors it
                // about x, so the left and right offsets swap and change sign.
                if((objectSlots[k * 5 + 1] >> 8) >= 6 && (objectSlots[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = objectSlots[k * 5 + 3] + extraObjectBoxes[byte0 * 4 + 0];
                    k1 = objectSlots[k * 5 + 3] + extraObjectBoxes[byte0 * 4 + 2];
                } else
                {
                    i1 = objectSlots[k * 5 + 3] - extraObjectBoxes[byte0 * 4 + 2];
                    k1 = objectSlots[k * 5 + 3] - extraObjectBoxes[byte0 * 4 + 0];
                }
            } else
            {
                byte byte1 = objectAnims[objectSlots[k * 5 + 2] >> 8][objectSlots[k * 5 + 2] & 0xff];
                l = objectSlots[k * 5 + 4] + objectBoxes[byte1 * 4 + 1];
                l1 = objectSlots[k * 5 + 4] + objectBoxes[byte1 * 4 + 3];
                if((objectSlots[k * 5 + 1] >> 8) >= 6 && (objectSlots[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = objectSlots[k * 5 + 3] + objectBoxes[byte1 * 4 + 0];
                    k1 = objectSlots[k * 5 + 3] + objectBoxes[byte1 * 4 + 2];
                } else
                {
                    i1 = objectSlots[k * 5 + 3] - objectBoxes[byte1 * 4 + 2];
                    k1 = objectSlots[k * 5 + 3] - objectBoxes[byte1 * 4 + 0];
                }
            }
            if(collides(i, j, i1, k1, l, l1))
            {
                // A kind 7 bullet zeroes the hit points but keeps the type byte. Otherwise the sum
                // equals 3001 for stage 3, phase 0, sprite type 1, so only a screen-wide check (i
                // == -1) damages that sprite.
                if(i != -1 && (playerBullets[i * 4 + 0] >> 8) == 7)
                    objectSlots[k * 5] &= 0xff00;
                else
                if(i == -1 || (objectSlots[k * 5 + 0] >> 8) + stageNumber * 1000 + phaseNumber * 100 != 3001)
                if((stageNumber != 5 && stageNumber != 2) || phaseNumber != 0 || k >= 5 || (objectSlots[k * 5 + 2] & 0xff) != 0)
                {
                    // The low byte holds hit points and was above zero here, so the decrement
                    // never borrows into the type byte. The flag stops later kind 6 bullets from
                    // hitting this sprite again until bullet 0 clears it.
                    objectSlots[k * 5]--;
                    bulletHit[k] = true;
                }
                if(i != -1 && (playerBullets[i * 4 + 0] >> 8) != 6)
                    return objectSlots[k * 5 + 0] >> 8;
            }
        }

        return -1;
    }

    public int checkEnemyBulletHit(int i) {
        int j = 0;
        if(overheadStage)
            j = 1;
        for(int k = 0; k < 20; k++) {
            int l = 0;
            int i1 = 0;
            int j1 = 0;
            int k1 = 0;
            // The kind is the high byte masked to 0..255. Kinds other than 4, 100, 101, 102 and
            // 110 are never hit.
            switch(enemyBullets[k * 5 + 0] >> 8 & 0xff) {
            case 4:
                if((enemyBullets[k * 5 + 0] & 0xff) == 0)
                    continue;
                byte byte0 = enemyBulletAnims[enemyBullets[k * 5 + 2] >> 8][enemyBullets[k * 5 + 2] & 0xff];
                l = enemyBullets[k * 5 + 3] + enemyBulletBoxes[byte0 * 4 + 0];
                i1 = enemyBullets[k * 5 + 3] + enemyBulletBoxes[byte0 * 4 + 2];
                j1 = enemyBullets[k * 5 + 4] + enemyBulletBoxes[byte0 * 4 + 1];
                k1 = enemyBullets[k * 5 + 4] + enemyBulletBoxes[byte0 * 4 + 3];
                break;

            case 100:
            case 102:
            case 110:
                if((enemyBullets[k * 5 + 0] & 0xff) == 0)
                    continue;
                // falls through to the shared frame lookup

            case 101:
                // Kinds 100, 102 and 110 reach this point only with a non-zero state.
                if((enemyBullets[k * 5 + 0] & 0xff) == 9)
                    continue;
                byte byte1 = worldBulletAnims[enemyBullets[k * 5 + 2] >> 8][enemyBullets[k * 5 + 2] & 0xff];
                l = enemyBullets[k * 5 + 3] + worldBulletBoxes[byte1 * 4 + 0];
                i1 = enemyBullets[k * 5 + 3] + worldBulletBoxes[byte1 * 4 + 2];
                j1 = enemyBullets[k * 5 + 4] + worldBulletBoxes[byte1 * 4 + 1];
                k1 = enemyBullets[k * 5 + 4] + worldBulletBoxes[byte1 * 4 + 3];
                break;

            default:
                continue;
            }
            if(collides(i, j, l, i1, j1, k1))
            {
                // 25865 is 0x6509, which keeps kind 101 in the high byte and sets state 9 in the
                // low byte. The check in case 101 then skips this slot from now on.
                if((enemyBullets[k * 5 + 0] >> 8 & 0xff) == 101)
                    enemyBullets[k * 5] = 25865;
                else
                    enemyBullets[k * 5]--;
                if(i != -1)
                    return enemyBullets[k * 5 + 0] >> 8 & 0xff;
            }
        }

        return -1;
    }

    public int checkItemHit(int i)
    {
        int j = 0;
        if(overheadStage)
            j = 1;
        for(int k = 0; k < 5; k++)
            if(pickupSlots[k * 4] != 0 && (pickupSlots[k * 4 + 1] & 0xff) < 2 && collides(i, j, pickupSlots[k * 4 + 2] + pickupBoxes[(pickupSlots[k * 4 + 1] & 0xff) * 4 + 0], pickupSlots[k * 4 + 2] + pickupBoxes[(pickupSlots[k * 4 + 1] & 0xff) * 4 + 2], pickupSlots[k * 4 + 3] + pickupBoxes[(pickupSlots[k * 4 + 1] & 0xff) * 4 + 1], pickupSlots[k * 4 + 3] + pickupBoxes[(pickupSlots[k * 4 + 1] & 0xff) * 4 + 3]))
            {
                // Clearing the low byte and writing 0x600 + id + 2 leaves the state at id + 2,
                // which is at least 2, so the item is no longer collectable. For example, id 3
                // gives 0x605.
                pickupSlots[k * 4] = (short)((pickupSlots[k * 4 + 0] >> 8) << 8);
                pickupSlots[k * 4 + 1] = (short)(0x600 + (pickupSlots[k * 4 + 0] >> 8) + 2);
                if(i != -1)
                    return pickupSlots[k * 4 + 0] >> 8;
            }

        return -1;
    }

    public int nextDirection(int i, int j, int k)
    {
        int l = directionSector(playerBullets[i * 4 + 2], playerBullets[i * 4 + 3], j, k);
        int i1 = 0;
        // Directions are sectors 0 to 23. A gap over 12 means the short way crosses 0, so the turn
        // wraps. For example, current 1 and target 22 turns to 0.
        int gap = absolute(l - (playerBullets[i * 4 + 1] & 0xff));
        if(gap > 12)
        {
            if(l > (playerBullets[i * 4 + 1] & 0xff))
                i1 = ((playerBullets[i * 4 + 1] & 0xff) + 23) % 24;
            else
                i1 = ((playerBullets[i * 4 + 1] & 0xff) + 1) % 24;
        } else
        if(gap > 0)
        {
            if(l > (playerBullets[i * 4 + 1] & 0xff))
                i1 = (playerBullets[i * 4 + 1] & 0xff) + 1;
            else
                i1 = (playerBullets[i * 4 + 1] & 0xff) - 1;
        } else
        {
            i1 = playerBullets[i * 4 + 1] & 0xff;
        }
        return i1;
    }

    public int findNearestObject(int i)
    {
        // Stage 3 phase 1 returns fixed sprite indices instead of searching.
        if(stageNumber == 3 && phaseNumber == 1 && !scrollingUp)
            return 1;
        if(stageNumber == 3 && phaseNumber == 1 && bossAwake)
            return 15;
        int j = -1;
        // Distance is Manhattan, measured from the sprite's unshifted x. In stage 3 phase 2,
        // sprite 0 of type 33 counts only at frame 2. In stage 3 phase 4, type 7 is never picked.
        for(int k = 0; k < 20; k++)
            if(objectSlots[k * 5] != 0 && (objectSlots[k * 5 + 0] & 0xff) > 0 && (stageNumber != 3 || (phaseNumber != 2 || k != 0 || (objectSlots[0] >> 8) != 33 || (objectSlots[2] & 0xff) == 2) && (phaseNumber != 4 || (objectSlots[k * 5 + 0] >> 8) != 7)))
                if(j == -1)
                    j = k;
                else
                if(absolute(objectSlots[k * 5 + 3] - playerBullets[i * 4 + 2]) + absolute(objectSlots[k * 5 + 4] - playerBullets[i * 4 + 3]) < absolute(objectSlots[j * 5 + 3] - playerBullets[i * 4 + 2]) + absolute(objectSlots[j * 5 + 4] - playerBullets[i * 4 + 3]))
                {
                    int l = objectSlots[k * 5 + 3];
                    short word0 = objectSlots[k * 5 + 4];
                    if(stageNumber == 1 && phaseNumber == 0 && (objectSlots[k * 5 + 0] >> 8) == 8)
                        l += 16;
                    int sector = directionSector(playerBullets[i * 4 + 2], playerBullets[i * 4 + 3], l, word0);
                    // A sector gap of 6 or less, or 18 or more, keeps the target within a quarter
                    // turn of the bullet's heading. Only closer candidates must pass this test;
                    // the first candidate found is kept whatever its direction.
                    if(absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) <= 6 || absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestEnemyBullet(int i)
    {
        int j = -1;
        for(int k = 0; k < 20; k++)
            if(enemyBullets[k * 5] != 0 && (enemyBullets[k * 5 + 0] & 0x80) == 0)
                if(j == -1)
                    j = k;
                else
                if(absolute(enemyBullets[k * 5 + 3] - playerBullets[i * 4 + 2]) + absolute(enemyBullets[k * 5 + 4] - playerBullets[i * 4 + 3]) < absolute(enemyBullets[j * 5 + 3] - playerBullets[i * 4 + 2]) + absolute(enemyBullets[j * 5 + 4] - playerBullets[i * 4 + 3]))
                {
                    int sector = directionSector(playerBullets[i * 4 + 2], playerBullets[i * 4 + 3], enemyBullets[k * 5 + 3], enemyBullets[k * 5 + 4]);
                    if(absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) <= 6 || absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestItem(int i)
    {
        int j = -1;
        for(int k = 0; k < 5; k++)
            if(pickupSlots[k * 4] != 0 && (pickupSlots[k * 4 + 1] & 0xff) < 2)
                if(j == -1)
                    j = k;
                else
                if(absolute(pickupSlots[k * 4 + 2] - playerBullets[i * 4 + 2]) + absolute(pickupSlots[k * 4 + 3] - playerBullets[i * 4 + 3]) < absolute(pickupSlots[j * 4 + 2] - playerBullets[i * 4 + 2]) + absolute(pickupSlots[j * 4 + 3] - playerBullets[i * 4 + 3]))
                {
                    int sector = directionSector(playerBullets[i * 4 + 2], playerBullets[i * 4 + 3], pickupSlots[k * 4 + 2], pickupSlots[k * 4 + 3]);
                    if(absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) <= 6 || absolute(sector - (playerBullets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int steerDirection(int i, int j)
    {
        int k = 0;
        // Turns at most 3 of the 24 sectors per call and snaps to i when within 3. When i and j
        // are 12 or more apart, the side is chosen by whether i is past 12, not by the shorter
        // way.
        if(absolute(i - j) <= 3)
            k = i;
        else
        if(absolute(i - j) < 12)
        {
            if(i > j)
                k = (j + 3) % 24;
            else
                k = (j - 3 + 24) % 24;
        } else
        if(i > 12)
            k = (j - 3 + 24) % 24;
        else
            k = (j + 3) % 24;
        return k;
    }

    public void resetPlayerBullets()
    {
        // When overheadStage is set, bullet slots up to segmentTurning.length are emptied. Otherwise
        // the first chainLength slots get kind 10 (the first five) or kind 11, with direction byte
        // 6. Kinds above 7 use the fixed box in collides.
        for(int i = 0; i < segmentTurning.length; i++)
        {
            segmentTurning[i] = false;
            if(overheadStage)
            {
                playerBullets[i * 4] = 0;
                continue;
            }
            if(i >= chainLength)
                break;
            if(i < 5)
                playerBullets[i * 4] = 0xa00;
            else
                playerBullets[i * 4] = 0xb00;
            playerBullets[i * 4 + 1] = 0x806;
        }

        chainLength = 0;
    }

    public void loadEvents()
    {
        // Reads the file named event plus the stage number, for example event3. The reads below
        // follow the file's order: the matrix, eventHead, eventQueueEnd, then the short array.
        dataReader = openDataStream(new StringBuffer().append("event").append(stageNumber).toString());
        try
        {
            hitPointTable = readByteMatrix(1);
            // scale non-zero entries down to a half or two thirds, never below 1
            if(difficultyLevel != 2)
            {
                for(int i = 0; i < hitPointTable.length; i++)
                {
                    for(int j = 0; j < hitPointTable[i].length; j++)
                    {
                        if(hitPointTable[i][j] != 0)
                        {
                            int k;
                            // For example, 5 becomes 2 at difficultyLevel 0 and 3 at difficultyLevel 1. An
                            // entry of 1 becomes 0 and is raised back to 1.
                            if(difficultyLevel == 0)
                                k = hitPointTable[i][j] / 2;
                            else
                                k = hitPointTable[i][j] * 2 / 3;
                            if(k == 0)
                                hitPointTable[i][j] = 1;
                            else
                                hitPointTable[i][j] = (byte)k;
                        }
                    }
                }
            }
            eventHead = dataReader.readByte();
            eventQueueEnd = dataReader.readByte();
            eventTable = readShortArray();
        }
        catch(Exception e)
        {
            // A read failure leaves the fields not yet read at their previous values. The finally
            // block still closes the stream.
            return;
        }
        finally
        {
            closeDataStream();
        }
    }

    // Each event takes four shorts: type/params, trigger position, x, y (or counter)
    public void updateEvents() {
        // Runs once per frame from eventHead. Most kinds keep a counter in word 3 and retire by
        // zeroing word 0; the changeMode(7) paths return from the whole update.
        for (int index = eventHead; index < eventTable.length / 4; index++) {
            // Word 0 of zero marks a free or retired slot. In word 1, bits 14 and 15 pick the
            // trigger axis and the low 14 bits give the position, from 0 to 16383. Mode 0 waits
            // until cameraX reaches the position. Mode 1 waits until scrollingUp is set and cameraY
            // is at or below the position. Word 1 is a short, so a value with bit 15 set shifts to
            // -1 or -2; neither test matches those, so such an event is never held back. The
            // overheadStage flag skips the test for every event.
            if (eventTable[index * 4] != 0) {
                // Trigger not reached yet: jump ahead to the current event window
                if (!overheadStage && (eventTable[index * 4 + 1] >> 14 == 0 && cameraX < (eventTable[index * 4 + 1] & 0x3fff)
                        || eventTable[index * 4 + 1] >> 14 == 1 && (!scrollingUp || cameraY > (eventTable[index * 4 + 1] & 0x3fff)))) {
                    // Slots from eventHead up to eventQueueEnd - 1 form an ordered queue. The first
                    // one not yet triggered jumps the scan to eventQueueEnd - 1, and the loop
                    // increment resumes it at eventQueueEnd. Every event from eventQueueEnd on is tested
                    // each frame.
                    if (index < eventQueueEnd - 1) {
                        index = eventQueueEnd - 1;
                    }
                } else {
                    // Bits 5 to 9 of word 0 pick the event kind and bits 0 to 4 a sub-type. Word 0
                    // >> 10 keeps the sign and is passed on as a direction or parameter.
                    switch (eventTable[index * 4 + 0] >> 5 & 0x1f) {
                        case 1:
                            {
                                // Kinds 1, 2 and 17 do not clear their slot; they stop firing only
                                // because eventHead moves past them. If one fires while it is not
                                // at eventHead, the head moves past a different slot and this one
                                // fires again next frame.
                                eventHead++;
                                addObject(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2], eventTable[index * 4 + 3], -1,
                                        eventTable[index * 4 + 0] >> 10, 0);
                                break;
                            }
                        case 2:
                            eventHead++;
                            spawnPickup(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2], eventTable[index * 4 + 3],
                                    eventTable[index * 4 + 0] >> 10, 0);
                            break;
                        case 3:
                            if (cameraX > eventTable[index * 4 + 2]) {
                                eventTable[index * 4] = 0;
                                break;
                            }
                            // Column 7 is a divisor and must not be zero. The counter in word 3
                            // restarts on each hit, so a spawn is tried once per that many frames.
                            if (++eventTable[index * 4 + 3] % difficultyParams[difficultyLevel][7] == 0) {
                                if (difficultyLevel == 0 && (eventTable[index * 4 + 0] & 0x1f) == 3) {
                                    // On difficultyLevel 0 the decrement turns sub-type 3 into 2 before
                                    // the spawn reads it. This test never matches again, and every
                                    // spawn, this one included, uses kind 2.
                                    eventTable[index * 4]--;
                                }
                                eventTable[index * 4 + 3] = 0;
                                if (cameraX > (eventTable[index * 4 + 1] & 0x3fff)) {
                                    if (nextRandomLimit(2) == 0 && !bossAwake) {
                                        int groundY = findGroundY(cameraX + 240);
                                        if (groundY > cameraY && !hitsBoss(cameraX + 240, groundY)) {
                                            addObject(eventTable[index * 4 + 0] & 0x1f, (short) (cameraX + 240), (short) groundY,
                                                    -1, 12, 8);
                                        }
                                        // The right-edge attempt ends this period's spawn even
                                        // when it is rejected. The left edge is tried only on the
                                        // other random outcome, and only where the ground is at
                                        // 200.
                                        break;
                                    }
                                    int groundY = findGroundY(cameraX);
                                    if (groundY == 200 && !hitsBoss(cameraX, groundY)) {
                                        addObject(eventTable[index * 4 + 0] & 0x1f, (short) cameraX, (short) groundY, -1, 0, 8);
                                    }
                                }
                            }
                            break;
                        case 4:
                            if (cameraX > eventTable[index * 4 + 2]) {
                                eventTable[index * 4] = 0;
                                break;
                            }
                            if (++eventTable[index * 4 + 3] == 25) {
                                eventTable[index * 4 + 3] = 0;
                                int direction;
                                // Spawns every 25 frames, with direction 12 while playerPosX <
                                // 1528 and 0 after.
                                if (playerPosX < 1528) {
                                    direction = 12;
                                } else {
                                    direction = 0;
                                }
                                addObject(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2], (short) 104, -1, direction, 8);
                            }
                            break;
                        case 5:
                            {
                                screenShaking = true;
                                // Once triggered, word 1 is reused as the decaying strength.
                                // Lowering it keeps a mode 0 trigger satisfied.
                                eventTable[index * 4 + 1] = (short) nextRandom(eventTable[index * 4 + 1], 100);
                                spawnEffect(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2] + eventTable[index * 4 + 1] % 5,
                                        eventTable[index * 4 + 3] + eventTable[index * 4 + 1] % 5,
                                        absolute(eventTable[index * 4 + 1]) % 24, 8);
                                if (eventTable[index * 4 + 1] < 8) {
                                    screenShaking = false;
                                    if (stageNumber == 1 && index == eventQueueEnd + 10) {
                                        eventTable[index * 4] = 0;
                                    } else {
                                        // 198 is binary 11000110: bits 5 to 9 give kind 6 and bits
                                        // 0 to 4 give sub-type 6. The burst therefore becomes a
                                        // kind 6 event in the same slot and keeps its x and y.
                                        // Word 1 is now below 8, so its mode 0 trigger stays
                                        // reached.
                                        eventTable[index * 4] = 198;
                                    }
                                }
                                if (eventTable[index * 4 + 2] < cameraX) {
                                    screenShaking = false;
                                    eventTable[index * 4] = 0;
                                }
                                break;
                            }
                        case 6:
                            {
                                // Runs only on odd frames.
                                if (gameTick % 2 == 0) {
                                    break;
                                }
                                // Word 1 flips sign on every run. A negative short reads as
                                // trigger mode -1 or -2, which is never held back. Java's % keeps
                                // the dividend's sign, so the x offset below ranges from -35 to 59
                                // and the y offset from -9 to 9.
                                eventTable[index * 4 + 1] = (short) (nextRandom(eventTable[index * 4 + 1], 100) * -1);
                                spawnEffect(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2] + eventTable[index * 4 + 1] % 48 + 12,
                                        eventTable[index * 4 + 3] - eventTable[index * 4 + 1] % 10, 6, 8);
                                if (eventTable[index * 4 + 2] < cameraX) {
                                    eventTable[index * 4] = 0;
                                }
                                break;
                            }
                        case 7:
                            if ((eventTable[index * 4 + 0] & 0x1f) < 2) {
                                scroll(1);
                                if (cameraX >= eventTable[index * 4 + 2]) {
                                    if ((eventTable[index * 4 + 0] & 0x1f) == 1) {
                                        bossAwake = true;
                                    } else {
                                        // Sub-type 0 sets scrollingUp, which releases mode 1
                                        // triggers.
                                        scrollingUp = true;
                                    }
                                    eventTable[index * 4] = 0;
                                }
                                break;
                            }
                            scroll(2);
                            if (cameraY <= eventTable[index * 4 + 3]) {
                                if ((eventTable[index * 4 + 0] & 0x1f) == 3) {
                                    bossAwake = true;
                                }
                                // Clearing scrollingUp holds back mode 1 events until it is set
                                // again, as sub-type 0 above does.
                                scrollingUp = false;
                                if (stageNumber == 3 && phaseNumber == 1) {
                                    showLoadingBox();
                                    objectImage = loadImage("e31");
                                    loadEnemy("e31");
                                    backdropImages[0] = null;
                                    // Both the entries and the array are dropped before the
                                    // replacements load. With stageNumber 3 and phaseNumber 1 the
                                    // names are "3200", "3201" and "3202".
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                    enemyImages = null;
                                    enemyImages = new Image[3];
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = loadImage("" + (stageNumber * 1000 + (phaseNumber + 1) * 100 + i));
                                    }
                                }
                                eventTable[index * 4] = 0;
                            }
                            break;
                        case 8:
                            if (eventTable[index * 4 + 2] < cameraX) {
                                eventTable[index * 4] = 0;
                                break;
                            }
                            if ((gameTick + (eventTable[index * 4 + 0] & 0x1f)) % 2 == 0) {
                                int phase = (gameTick + (eventTable[index * 4 + 0] & 0x1f))
                                        % (16 * difficultyParams[difficultyLevel][8]);
                                if (phase > 16) {
                                    addEnemyBullet(200, eventTable[index * 4 + 2], eventTable[index * 4 + 3], 6, 9, (byte) (phase % 8 | 0x80));
                                    break;
                                }
                                if (phase < 8) {
                                    addEnemyBullet(200, eventTable[index * 4 + 2], eventTable[index * 4 + 3], 6, 9,
                                            (byte) (32 / (9 - phase) - 1 | 0x80));
                                    break;
                                }
                                addEnemyBullet(200, eventTable[index * 4 + 2], eventTable[index * 4 + 3], 6, 9,
                                        (byte) (32 / (phase - 7) - 1 | 0x80));
                            }
                            break;
                        case 9:
                            if (eventTable[index * 4 + 3] == 0) {
                                eventTable[index * 4 + 3]++;
                                // On the first run only (word 3 goes from 0 to 1), entries from 1
                                // on are dropped if entry 0 is loaded.
                                if (enemyImages[0] != null) {
                                    for (int i = 1; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                }
                            }
                            // Grows by 8 per frame until 184. The event then sets sceneryIndices[0]
                            // to 2 and retires.
                            sceneryLayers[0][5] += 8;
                            if (sceneryLayers[0][5] >= 184) {
                                sceneryIndices[0] = 2;
                                eventTable[index * 4] = 0;
                            }
                            break;
                        case 10:
                            {
                                bossAwake = true;
                                screenShaking = true;
                                spawnEffect(51, eventTable[index * 4 + 2] + (nextRandomLimit(6) - 3) * 20, eventTable[index * 4 + 3], 6, 8);
                                // The boss set-up waits for the previous slot to retire. This
                                // event must not sit in slot 0, where index - 1 would read
                                // eventTable[-4].
                                if (eventTable[(index - 1) * 4] == 0) {
                                    showLoadingBox();
                                    unloadBoss();
                                    objectImage = null;
                                    objectImage = loadImage("b10");
                                    loadEnemy("b10");
                                    loadEnemyBullet(1);
                                    addObject(1, eventTable[index * 4 + 2], eventTable[index * 4 + 3], -1, 12, 0);
                                    eventTable[index * 4] = 0;
                                }
                                break;
                            }
                        case 11:
                            if (cameraX >= eventTable[index * 4 + 2]) {
                                // The first 4 pixels past word 2 hold the counter at 0. After that
                                // it counts to 32, and then the event retires.
                                if (cameraX < eventTable[index * 4 + 2] + 4) {
                                    eventTable[index * 4 + 3] = 0;
                                    break;
                                }
                                eventTable[index * 4 + 3]++;
                                if (eventTable[index * 4 + 3] >= 32) {
                                    eventTable[index * 4] = 0;
                                    for (; index < effectImages.length; index++) {
                                        effectImages[index] = null;
                                    }
                                    effectImages = null;
                                }
                                break;
                            }
                            // This is an exact match, so the sequence runs only while cameraX sits
                            // on the trigger position. Counter 0 sets bossAwake. At 20, two
                            // entities spawn 100 and 140 past the trigger with directions 12 and
                            // 0. From 60 to 99 the screen shakes with two effects a frame. At 100
                            // the overlays load once, since screenShaking is cleared with them. The
                            // counter stops at 100.
                            if (cameraX == (eventTable[index * 4 + 1] & 0x3fff)) {
                                if (!bossAwake && eventTable[index * 4 + 3] == 0) {
                                    bossAwake = true;
                                }
                                if (eventTable[index * 4 + 3] == 20) {
                                    addEnemyBullet(104, (eventTable[index * 4 + 1] & 0x3fff) + 100, 150, 12, 4, (byte) -120);
                                    addEnemyBullet(104, (eventTable[index * 4 + 1] & 0x3fff) + 140, 150, 0, 4, (byte) -120);
                                }
                                if (eventTable[index * 4 + 3] >= 100) {
                                    if (screenShaking) {
                                        showLoadingBox();
                                        screenShaking = false;
                                        bossAwake = false;
                                        effectImages = new Image[4];
                                        effectImages[0] = loadImage("f1");
                                        effectImages[1] = loadImage("f2");
                                        effectImages[2] = loadImage("f3");
                                        effectImages[3] = loadImage("f4");
                                    }
                                } else if (eventTable[index * 4 + 3] >= 60) {
                                    screenShaking = true;
                                    spawnEffect(5, cameraX + nextRandomLimit(240), 200, 6, 6);
                                    spawnEffect(5, cameraX + nextRandomLimit(240), 200, 6, 6);
                                }
                                if (eventTable[index * 4 + 3] < 100) {
                                    eventTable[index * 4 + 3]++;
                                }
                            }
                            break;
                        case 12:
                            // Every branch of this inner switch ends in continue or return, which
                            // moves the outer for loop on to the next event. There is no break
                            // after this switch, so a branch that only broke out of it would fall
                            // through into kind 13 below.
                            switch (eventTable[index * 4 + 0] & 0x1f) {
                                case 1:
                                    if (cameraX > eventTable[index * 4 + 2] - 40) {
                                        eventTable[index * 4] = 0;
                                        screenShaking = false;
                                        continue;
                                    }
                                    // This is a 100-frame cycle. Frames 41 to 99 are quiet with
                                    // sparser spawns, and frames 0 to 40 shake with denser ones.
                                    // The event retires 40 pixels before word 2.
                                    if (gameTick % 100 > 40) {
                                        screenShaking = false;
                                        if (gameTick % 3 == 0) {
                                            spawnEffect(5, eventTable[index * 4 + 2], eventTable[index * 4 + 3], nextRandomLimit(12), 4);
                                        }
                                        if (gameTick % 6 == 0) {
                                            addEnemyBullet(101, eventTable[index * 4 + 2], eventTable[index * 4 + 3] - 16,
                                                    3 + nextRandomLimit(6), 1, (byte) 14);
                                        }
                                        continue;
                                    }
                                    screenShaking = true;
                                    if (gameTick % 3 == 0) {
                                        spawnEffect(5, eventTable[index * 4 + 2], eventTable[index * 4 + 3], 3 + nextRandomLimit(6), 10);
                                    }
                                    if (gameTick % 5 == 0) {
                                        addEnemyBullet(101, eventTable[index * 4 + 2], eventTable[index * 4 + 3] - 16,
                                                3 + nextRandomLimit(6), 1, (byte) 18);
                                    }
                                    continue;
                                case 2:
                                    if (cameraX > eventTable[index * 4 + 2]) {
                                        eventTable[index * 4] = 0;
                                        continue;
                                    }
                                    // This is a 50-frame cycle: an entity at 0, and effects at 21,
                                    // 26, and so on up to 46.
                                    if (eventTable[index * 4 + 3] % 50 > 20) {
                                        if (eventTable[index * 4 + 3] % 5 == 1) {
                                            spawnEffect(13, eventTable[index * 4 + 2], 164, 6, 6);
                                        }
                                    } else if (eventTable[index * 4 + 3] % 50 == 0) {
                                        addEnemyBullet(102, eventTable[index * 4 + 2], 160, 6, 2, (byte) 8);
                                    }
                                    if (++eventTable[index * 4 + 3] == 50) {
                                        eventTable[index * 4 + 3] = 0;
                                    }
                                    continue;
                                case 3:
                                    if (cameraX > eventTable[index * 4 + 2]) {
                                        eventTable[index * 4] = 0;
                                        continue;
                                    }
                                    if (eventTable[index * 4 + 3] == 0) {
                                        addEnemyBullet(201, eventTable[index * 4 + 2], 180, 6, 8, (byte) -120);
                                    }
                                    if (eventTable[index * 4 + 3] % 5 == 0) {
                                        spawnEffect(5, eventTable[index * 4 + 2], 180, 3 + nextRandomLimit(6), 8);
                                    }
                                    if (++eventTable[index * 4 + 3] == 50) {
                                        // Wrapping to 1 rather than 0 means the entity at counter
                                        // 0 spawns only once.
                                        eventTable[index * 4 + 3] = 1;
                                    }
                                    continue;
                                case 5:
                                    // Retiring does not stop this frame's work; the cleared slot
                                    // is skipped from the next frame on.
                                    if (cameraX > eventTable[index * 4 + 2] + 16) {
                                        eventTable[index * 4] = 0;
                                    }
                                    // The increment always runs. Spawns come at even counts from 2
                                    // to 48, then nothing until 100 resets the counter.
                                    if (++eventTable[index * 4 + 3] < 50 && eventTable[index * 4 + 3] % 2 == 0) {
                                        addEnemyBullet(105, eventTable[index * 4 + 2], 180, 6, 3, (byte) -120);
                                        continue;
                                    }
                                    if (eventTable[index * 4 + 3] == 100) {
                                        eventTable[index * 4 + 3] = 0;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 13:
                            // As with kind 12, every branch here must end in continue or return.
                            // Leaving this switch any other way would run kind 14 for the same
                            // event.
                            switch (eventTable[index * 4 + 0] & 0x1f) {
                                case 1:
                                    {
                                        // tick counts up from 1. Shaking turns on at 11, 31, 51
                                        // and so on; at 1, 21, 41 the second test turns it
                                        // straight off. It is therefore on for ticks 11 to 20, 31
                                        // to 40, and so on, until cleared at the end.
                                        short tick = ++eventTable[index * 4 + 3];
                                        if (tick % 10 == 1) {
                                            screenShaking = true;
                                        }
                                        if (tick % 20 == 1) {
                                            screenShaking = false;
                                        }
                                        if (tick == 30) {
                                            showLoadingBox();
                                            playMusic(-1, 9);
                                            spawnEffect(52, 7128, 32, 8, 4);
                                            spawnEffect(52, 7128, 80, 7, 2);
                                            spawnEffect(52, 7128, 120, 8, 8);
                                            spawnEffect(52, 7128, 144, 7, 2);
                                            spawnEffect(52, 7128, 184, 8, 8);
                                            spawnEffect(53, 7128, 40, 9, 2);
                                            spawnEffect(53, 7128, 72, 8, 6);
                                            spawnEffect(53, 7128, 88, 9, 4);
                                            spawnEffect(53, 7128, 120, 8, 6);
                                            spawnEffect(53, 7128, 160, 9, 6);
                                            sceneryLayers[0][7] += 16;
                                            enemyImages[0] = loadImage("1301");
                                            layersInFront = true;
                                            objectImage = loadImage("b1");
                                            loadEnemy("b1");
                                            continue;
                                        }
                                        if (tick == 69) {
                                            addObject(4, (short) 7244, (short) 136, -1, 12, 0);
                                            addObject(10, (short) 7244, (short) 136, -1, 12, 0);
                                            addObject(5, (short) 7292, (short) 148, -1, 12, 0);
                                            addObject(6, (short) 7292, (short) 148, -1, 12, 0);
                                            addObject(9, (short) 7248, (short) 204, -1, 12, 0);
                                            // The returned index addresses objectSlots directly,
                                            // so these three calls need a free slot. Kind 22 shows
                                            // the -1 that addObject can return.
                                            int lowIndex = addObject(8, (short) 7272, (short) 178, -1, 12, 0);
                                            objectSlots[lowIndex * 5 + 1] += 2;
                                            int midIndex = addObject(8, (short) 7284, (short) 166, -1, 12, 0);
                                            objectSlots[midIndex * 5 + 1] += 4;
                                            int highIndex = addObject(8, (short) 7296, (short) 150, -1, 12, 0);
                                            objectSlots[highIndex * 5 + 1] += 6;
                                            addObject(7, (short) 7292, (short) 148, -1, 12, 8);
                                            continue;
                                        }
                                        if (tick >= 70) {
                                            // 1536 is 6 << 8. The level value is added to it, and
                                            // word 0 of sprite slot 3 is rewritten every frame
                                            // from tick 70.
                                            objectSlots[15] = (short) (1536 + hitPointTable[phaseNumber][6]);
                                            if (objectSlots[3] > 7076) {
                                                // This is a 20-tick cycle while slot 0's field 3 is
                                                // above 7076. In phases 0 to 9, slots 0 to 3, 7 and
                                                // 8 move field 3 by -4 and field 4 by -2, then +2
                                                // (five ticks each way). Slots 5 and 6 move field 3
                                                // by -1 and -2 and field 4 by 1, and slot 4 is left
                                                // alone. In phases 10 to 19 only slots 4 to 6 move,
                                                // field 3 by -4, -3 and -2. The field 4 changes
                                                // cancel out over each half.
                                                int phase = (tick - 70) % 20;
                                                if (phase < 10) {
                                                    int step;
                                                    if (phase < 5) {
                                                        step = -1;
                                                    } else {
                                                        step = 1;
                                                    }
                                                    for (int k = 0; k < 9; k++) {
                                                        if (k >= 4 && k <= 6) {
                                                            if (k == 5 || k == 6) {
                                                                objectSlots[k * 5 + 4] += step;
                                                                objectSlots[k * 5 + 3] -= k - 4;
                                                            }
                                                        } else {
                                                            objectSlots[k * 5 + 4] += step * 2;
                                                            objectSlots[k * 5 + 3] -= 4;
                                                        }
                                                    }
                                                    continue;
                                                }
                                                int step;
                                                if (phase < 15) {
                                                    step = -1;
                                                } else {
                                                    step = 1;
                                                }
                                                for (int k = 4; k < 7; k++) {
                                                    objectSlots[k * 5 + 4] += step;
                                                    objectSlots[k * 5 + 3] -= 8 - k;
                                                }
                                                continue;
                                            }
                                            // Once field 3 is at or below 7076, field 4 drops by 3
                                            // per frame for the outer slots and by 1 and 2 for
                                            // slots 5 and 6. This continues until slot 0's field 4
                                            // is at most 120. The event then retires with
                                            // bossCounter at 49.
                                            if (objectSlots[4] > 120) {
                                                for (int k = 0; k < 9; k++) {
                                                    if (k >= 4 && k <= 6) {
                                                        if (k == 5 || k == 6) {
                                                            objectSlots[k * 5 + 4] -= k - 4;
                                                        }
                                                    } else {
                                                        objectSlots[k * 5 + 4] -= 3;
                                                    }
                                                }
                                                continue;
                                            }
                                            bossCounter = 49;
                                            screenShaking = false;
                                            eventTable[index * 4] = 0;
                                        }
                                        continue;
                                    }
                                case 2:
                                    // bossCounter counts down only while it is non-zero. A positive
                                    // count stops at 0, and from then on only word 3 is cleared.
                                    // The reset below is reached only from a negative bossCounter;
                                    // starting at -1, it takes 75 frames.
                                    if (bossCounter != 0) {
                                        bossCounter--;
                                        if (bossCounter < -75) {
                                            showLoadingBox();
                                            // Clearing every slot also retires this event, and the
                                            // loop carries on over the now-empty slots. The counts
                                            // are fixed: 20 playerBullets and 20 effectSlots
                                            // (stride 4), 20 objectSlots and 20 enemyBullets (stride
                                            // 5), 7 segmentTurning flags and 5 pickupSlots. The arrays must
                                            // be at least that long.
                                            // Effects are cleared with -1, the others with 0.
                                            for (int i = 0; i < eventTable.length / 4; i++) {
                                                eventTable[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                playerBullets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                segmentTurning[i] = false;
                                            }
                                            chainLength = 0;
                                            for (int i = 0; i < 20; i++) {
                                                effectSlots[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                objectSlots[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                enemyBullets[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                pickupSlots[i * 4] = 0;
                                            }
                                            unloadBoss();
                                            phaseNumber = 1;
                                            cameraX = 8073;
                                            cameraY = 8081;
                                            tilesPerRow = 16;
                                            tileRows = 15;
                                            playerPosX = 8192;
                                            playerPosY = 8192;
                                            playerState = 1;
                                            tileSheet = loadImage("m" + stageNumber + "" + phaseNumber);
                                            // drawBackground runs while tilesPerRow and tileRows
                                            // are still 16 and 15. The 1024 values assigned after
                                            // it apply only from then on.
                                            drawBackground(0, 0);
                                            cellsPerRow = 2048;
                                            tilesPerRow = 1024;
                                            cellRows = 2048;
                                            tileRows = 1024;
                                            bossCounter = 0;
                                            objectImage = loadImage("b2");
                                            loadEnemy("b2");
                                            playMusic(-1, 9);
                                            addObject(1, (short) 8192, (short) 8016, -1, 6, 0);
                                            addObject(4, (short) 8144, (short) 7968, -1, 6, 1);
                                            addObject(4, (short) 8240, (short) 7968, -1, 6, 2);
                                            addObject(4, (short) 8120, (short) 8016, -1, 6, 3);
                                            addObject(4, (short) 8264, (short) 8016, -1, 6, 4);
                                            addObject(4, (short) 8144, (short) 8064, -1, 6, 5);
                                            addObject(4, (short) 8240, (short) 8064, -1, 6, 6);
                                            addObject(3, (short) 8192, (short) 8016, -1, 6, 7);
                                            addObject(2, (short) 8192, (short) 8016, -1, 6, 8);
                                        }
                                        continue;
                                    }
                                    eventTable[index * 4 + 3] = 0;
                                    continue;
                                case 3:
                                    if (++eventTable[index * 4 + 3] == 60) {
                                        showLoadingBox();
                                        phaseNumber = 1;
                                        prevSegmentX = segmentX;
                                        // segmentX reads tilesPerRow before it is overwritten with
                                        // 16; for example, tilesPerRow 40 gives segmentX 384. The
                                        // saved offsets and cellsPerRow keep the previous map's
                                        // values.
                                        segmentX = (tilesPerRow - 16) * 16;
                                        prevCellsPerRow = cellsPerRow;
                                        cellsPerRow = 32;
                                        tilesPerRow = 16;
                                        // The division comes first. A 1024-entry collision row
                                        // gives 1024 / 32 * 8 = 256 rows, so tileRows becomes 128
                                        // and segmentY drops by 2048.
                                        cellRows = mapFlags[phaseNumber].length / cellsPerRow * 8;
                                        tileRows = cellRows / 2;
                                        prevSegmentY = segmentY;
                                        segmentY -= tileRows * 16;
                                        backdropImages[0] = loadImage("301");
                                        objectImage = loadImage("b31");
                                        loadEnemy("b31");
                                        // cameraY + 228 places these sprites 4 pixels below the
                                        // 224-pixel view.
                                        addObject(3, eventTable[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 12, 0);
                                        addObject(1, eventTable[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 0, 0);
                                        addObject(2, eventTable[index * 4 + 2], (short) (cameraY + 224 + 4), -1, 12, 0);
                                        eventTable[index * 4] = 0;
                                    }
                                    continue;
                                case 4:
                                    if (scrollingUp) {
                                        if (!bossAwake) {
                                            cameraY += 3;
                                            scroll(2);
                                        }
                                        // These tests match exact cameraY values. The steps taken
                                        // above and by scroll(2) must land on 2047, on 2000 to
                                        // 2040, on 1884 and on 1280.
                                        if (cameraY == 2047) {
                                            showLoadingBox();
                                            for (int i = 0; i < enemyImages.length; i++) {
                                                enemyImages[i] = null;
                                            }
                                            enemyImages = null;
                                            objectImage = loadImage("b32");
                                            loadEnemy("b32");
                                            enemyImages = new Image[6];
                                            for (int i = 0; i < enemyImages.length; i++) {
                                                enemyImages[i] = loadImage("" + (stageNumber * 1000 + phaseNumber * 100 + i));
                                            }
                                        }
                                        if (cameraY <= 2040 && cameraY >= 2000) {
                                            if ((cameraY - 2000) % 10 == 0) {
                                                // There are five spawns, at cameraY 2000, 2010 and
                                                // so on up to 2040. x is cameraX + 150 at 2000 and
                                                // cameraX + 50 at 2040.
                                                addEnemyBullet(4, cameraX + 150 - (cameraY - 2000) * 5 / 2, cameraY + 224, 6, 3, (byte) 1);
                                            }
                                            continue;
                                        }
                                        if (cameraY == 1884) {
                                            addObject(9, (short) (cameraX + 120), (short) (cameraY + 224), 5, 12, 0);
                                            continue;
                                        }
                                        if (cameraY == 1280) {
                                            // While sprite slot 15 (word 0 at 75) is occupied at
                                            // this height, the hero dies unless playerPosY is
                                            // between 1328 and 1464. This repeats every frame.
                                            if (objectSlots[75] != 0) {
                                                bossAwake = true;
                                                eventTable[index * 4 + 3] = 0;
                                                if (playerPosY >= 1328 && playerPosY <= 1464) {
                                                    continue;
                                                }
                                                beginDying();
                                                continue;
                                            }
                                            // Moves entries 1, 4, ..., 58 of sceneryLayers[0] right by
                                            // 8, clamping entries 1 and 31 at cameraX + 200. The
                                            // loop test stops as soon as entry 31 holds that
                                            // value, so later entries stop moving from then on.
                                            // sceneryLayers[0] needs at least 59 entries.
                                            for (int i = 0; i < 20 && sceneryLayers[0][31] != cameraX + 200; i++) {
                                                sceneryLayers[0][i * 3 + 1] += 8;
                                                if ((i == 0 || i == 10) && sceneryLayers[0][i * 3 + 1] > cameraX + 200) {
                                                    sceneryLayers[0][i * 3 + 1] = (short) (cameraX + 200);
                                                }
                                            }
                                            // The counter was cleared while slot 15 was occupied.
                                            // 31 frames after that, the lock is released and the
                                            // event retires.
                                            if (++eventTable[index * 4 + 3] > 30) {
                                                bossAwake = false;
                                                eventTable[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 5:
                                    {
                                        showLoadingBox();
                                        bossAwake = true;
                                        loadBoss("b33");
                                        extraObjectImage = loadImage("b33");
                                        addObject(33, (short) (cameraX + 120), (short) (cameraY + 240), 0, 12, 0);
                                        eventTable[index * 4] = 0;
                                        layersInFront = true;
                                        continue;
                                    }
                                case 6:
                                    if (bossAwake) {
                                        eventTable[index * 4 + 3]++;
                                        if (eventTable[index * 4 + 3] == 4) {
                                            if (playerPosX < cameraX + 8) {
                                                beginDying();
                                            }
                                            // On the fourth frame of bossAwake, writes 132, 140,
                                            // and so on up to 188 into the odd entries 815 to 829
                                            // of climbPoints. It also writes -64 at every fourth
                                            // entry from 64 to 92 of the current collision row.
                                            // climbPoints needs at least 830 entries.
                                            for (int i = 407; i < 415; i++) {
                                                climbPoints[i * 2 + 1] = (short) (132 + (i - 407) * 8);
                                            }
                                            for (int i = 16; i < 24; i++) {
                                                mapFlags[phaseNumber][i * 4] = -64;
                                            }
                                        }
                                        continue;
                                    }
                                    // Slots 0 and 1 (word 0 at 0 and 5) are refilled whenever they
                                    // are empty while this event scrolls. It has no retire path of
                                    // its own.
                                    if (objectSlots[0] == 0) {
                                        addObject(1, (short) 4440, (short) 132, -1, 12, 0);
                                    }
                                    if (objectSlots[5] == 0) {
                                        addObject(1, (short) 4456, (short) 132, -1, 0, 1);
                                    }
                                    scroll(1);
                                    if (cameraX >= eventTable[index * 4 + 2]) {
                                        bossAwake = true;
                                    }
                                    layersInFront = true;
                                    continue;
                                case 7:
                                    if (backdropX > 11280) {
                                        if (phaseNumber != 0) {
                                            eventTable[index * 4] = 0;
                                            unloadBoss();
                                            continue;
                                        }
                                        eventTable[index * 4 + 3]++;
                                        if (eventTable[index * 4 + 3] >= 50 && bossCounter < 3 && eventTable[index * 4 + 3] % 10 == 0) {
                                            addObject(5, (short) (eventTable[index * 4 + 2] - nextRandomLimit(3) * 40), (short) 224, -1,
                                                    objectSlots[index * 5 + 1] >> 8, 8);
                                            bossCounter++;
                                        }
                                        // The reset from 200 to 100 comes after the == 100 test,
                                        // and the next frame's increment gives 101. The loading at
                                        // 100 therefore runs only once, and the ticks then cycle
                                        // from 101 to 200. bossCounter is not reset here, so the
                                        // spawn guard above keeps counting from where it is.
                                        if (eventTable[index * 4 + 3] == 100) {
                                            showLoadingBox();
                                            backdropImages[0] = null;
                                            backdropImages[3] = null;
                                            extraObjectImage = loadImage("b41");
                                            loadBoss("b41");
                                            addObject(31, (short) 256, (short) 184, -1, 12, 0);
                                        }
                                        if (eventTable[index * 4 + 3] == 200) {
                                            eventTable[index * 4 + 3] = 100;
                                        }
                                    }
                                    continue;
                                case 8:
                                    if (phaseNumber == 2) {
                                        if (eventTable[index * 4 + 3] == 0) {
                                            showLoadingBox();
                                            eventTable[index * 4 + 3]++;
                                            objectImage = loadImage("b42");
                                            loadEnemy("b42");
                                            for (int i = 0; i < 15; i++) {
                                                if (i == 7) {
                                                    addObject(1, (short) 132, (short) 0, -1, 12, 0);
                                                    // objectSlots[36] is field 1 of slot 7, and
                                                    // the loop adds to field 2 of slots 5 and 13.
                                                    // Both match the loop index i only when the 15
                                                    // sprites take slots 0 to 14 in order.
                                                    objectSlots[36] += 18;
                                                } else {
                                                    addObject(2, (short) 156, (short) 0, -1, 12, 0);
                                                    if (i == 5 || i == 13) {
                                                        objectSlots[i * 5 + 2]++;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        // Waits for slot 7 to empty. Counting from 1, the switch
                                        // comes 30 frames later.
                                        if (objectSlots[35] == 0) {
                                            eventTable[index * 4 + 3]++;
                                            if (eventTable[index * 4 + 3] > 30) {
                                                showLoadingBox();
                                                phaseNumber++;
                                                loadProp(2);
                                                tileSheet = loadImage("missile");
                                                for (int i = 0; i < 15; i++) {
                                                    // Lays out row 1 of climbPoints (entries 30 to
                                                    // 59) as 15 points from x -140 to -28, 8 apart,
                                                    // all at y 104.
                                                    climbPoints[30 + i * 2] = (short) (-140 + i * 8);
                                                    climbPoints[30 + i * 2 + 1] = 104;
                                                }
                                                eventTable[index * 4] = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 9:
                                    // In kind 21, backdropY moves in steps of 4 from the 224 set
                                    // in sub-type 17. It therefore hits 352 exactly, 32 steps
                                    // later.
                                    if (backdropY == 352) {
                                        addObject(1, (short) 0, (short) 224, -1, 3, 0);
                                        eventTable[index * 4] = 0;
                                    }
                                    continue;
                                case 10:
                                    if (phaseNumber == 5) {
                                        eventTable[index * 4 + 3]++;
                                        if (eventTable[index * 4 + 3] < 80) {
                                            propSlots[0] += 256;
                                            // The high byte cycles through 10, 11 and 12 (2560 is
                                            // 10 << 8). propSlots[4] cycles through 13 to 16
                                            // (3328 is 13 << 8).
                                            if (propSlots[0] >> 8 > 12) {
                                                propSlots[0] = 2560;
                                            }
                                            propSlots[4] += 256;
                                            if (propSlots[4] >> 8 > 16) {
                                                propSlots[4] = 3328;
                                            }
                                            if (eventTable[index * 4 + 3] > 10 && eventTable[index * 4 + 3] < 20) {
                                                // Ticks 11 to 19 move row 1 and the hero 4 left and
                                                // 2 down per tick. Ticks 20 to 29 move them 8 right,
                                                // and ticks 30 to 69 move them 2 left. By tick 70
                                                // the net change is -36 in x and +18 in y.
                                                for (int i = 0; i < 15; i++) {
                                                    climbPoints[30 + i * 2] -= 4;
                                                    climbPoints[30 + i * 2 + 1] += 2;
                                                }
                                                playerPosX -= 4;
                                                playerPosY += 2;
                                            } else if (eventTable[index * 4 + 3] >= 20 && eventTable[index * 4 + 3] < 30) {
                                                for (int i = 0; i < 15; i++) {
                                                    climbPoints[30 + i * 2] += 8;
                                                }
                                                playerPosX += 8;
                                            } else if (eventTable[index * 4 + 3] >= 30 && eventTable[index * 4 + 3] < 70) {
                                                for (int i = 0; i < 15; i++) {
                                                    climbPoints[30 + i * 2] -= 2;
                                                }
                                                playerPosX -= 2;
                                            }
                                            if (eventTable[index * 4 + 3] % 2 == 0) {
                                                spawnEffect(24, (short) (climbPoints[30] - 4 - 4), (short) (climbPoints[31] - 8 + 6),
                                                        12, 12);
                                            }
                                            // The != test needs propSlots[1] to reach -72 in
                                            // steps of 4. From any other start it never stops.
                                            if (eventTable[index * 4 + 3] > 25 && propSlots[1] != -72) {
                                                propSlots[1] -= 4;
                                                propSlots[5] -= 4;
                                            }
                                            continue;
                                        }
                                        // Ticks 80 to 229 run only the rows below; the boss is
                                        // loaded once, at 230.
                                        if (eventTable[index * 4 + 3] == 230) {
                                            showLoadingBox();
                                            objectImage = loadImage("b4");
                                            loadEnemy("b4");
                                            addObject(1, (short) 240, (short) 112, -1, 12, 0);
                                            addObject(2, (short) 240, (short) 112, -1, 12, 0);
                                            addObject(3, (short) 240, (short) 112, -1, 12, 0);
                                            addObject(3, (short) 240, (short) 112, -1, 12, 0);
                                            objectSlots[17]++;
                                            bossCounter = 0;
                                        }
                                        // Four missile rows, 15 points each
                                        for (int row = 0; row < 4; row++) {
                                            // A row whose head y is 0 is inactive and is relaid at
                                            // x -140 to -28, at y 64, 96, 128 or 160 by row.
                                            // climbPoints needs at least 120 entries here.
                                            if (climbPoints[row * 30 + 1] == 0) {
                                                for (int k = 0; k < 15; k++) {
                                                    climbPoints[row * 30 + k * 2] = (short) (-140 + k * 8);
                                                    climbPoints[row * 30 + k * 2 + 1] = (short) (64 + row * 32);
                                                }
                                            } else if (!bossAwake) {
                                                int speed = 4;
                                                // Until tick 248 the rows move 4, 1, 3 and 5 pixels
                                                // per frame; from then on all move 4.
                                                if (eventTable[index * 4 + 3] < 248) {
                                                    if (row == 0) {
                                                        speed = 4;
                                                    } else if (row == 1) {
                                                        speed = 1;
                                                    } else if (row == 2) {
                                                        speed = 3;
                                                    } else if (row == 3) {
                                                        speed = 5;
                                                    }
                                                }
                                                for (int k = 0; k < 15; k++) {
                                                    climbPoints[row * 30 + k * 2] += speed;
                                                }
                                                if (eventTable[index * 4 + 3] % 4 == 0) {
                                                    spawnEffect(8, climbPoints[row * 30] - 8, climbPoints[row * 30 + 1], 0, speed);
                                                }
                                                // A row keeps moving while three things hold. Its
                                                // head must be left of x 192. It must also be left
                                                // of sprite slot 0's field 3 minus 64, unless slot 0
                                                // is empty. Shot 0 must not be a kind 6 shot on this
                                                // row within 80 pixels of the head. Otherwise the
                                                // row bursts: only the head x is set to 256, and the
                                                // zero y marks the row for relaying next frame.
                                                if (climbPoints[row * 30] < 192
                                                        && (objectSlots[0] == 0 || climbPoints[row * 30] < objectSlots[3] - 64)
                                                        && ((enemyBullets[0] >> 8 & 0xff) != 6 || enemyBullets[4] != climbPoints[row * 30 + 1] - 4
                                                        || enemyBullets[3] >= climbPoints[row * 30] + 80)) {
                                                    if (playerAnimState >> 12 == 4 && absolute(playerPosY - climbPoints[row * 30 + 1]) < 8
                                                            && playerPosX < cameraX + 240 - 24) {
                                                        playerPosX += speed;
                                                    }
                                                } else {
                                                    spawnEffect(5, climbPoints[row * 30] + 12, climbPoints[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, climbPoints[row * 30] + 44, climbPoints[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, climbPoints[row * 30] + 76, climbPoints[row * 30 + 1], 6, 0);
                                                    spawnEffect(5, climbPoints[row * 30] + 108, climbPoints[row * 30 + 1], 6, 0);
                                                    if ((enemyBullets[0] >> 8 & 0xff) == 6 && enemyBullets[4] == climbPoints[row * 30 + 1] - 4
                                                            && enemyBullets[3] < climbPoints[row * 30] + 80) {
                                                        enemyBullets[0] = 0;
                                                    }
                                                    climbPoints[row * 30] = 256;
                                                    if (playerAnimState >> 12 == 4 && absolute(playerPosY - climbPoints[row * 30 + 1]) < 8) {
                                                        playerPosY += 20;
                                                        // 12306 is 0x3012, so playerAnimState >> 12 becomes
                                                        // 3 and no longer matches the test for 4.
                                                        playerAnimState = 12306;
                                                        playerAnimStep = 0;
                                                    }
                                                    climbPoints[row * 30 + 1] = 0;
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    if (phaseNumber == 6) {
                                        if (bossCounter == 0) {
                                            // Rows 0, 2 and 3 get y -20, and row 1 gets only its
                                            // head point set. This runs on the first frame only,
                                            // because bossCounter is decremented right after.
                                            climbPoints[1] = climbPoints[61] = climbPoints[91] = -20;
                                            climbPoints[30] = 60;
                                            climbPoints[31] = 144;
                                            propSlots[1] = 128;
                                            propSlots[5] = 128;
                                            propSlots[2] = 96;
                                            propSlots[6] = 96;
                                            playerPosX = 80;
                                            playerPosY = 144;
                                            playerFacingRight = true;
                                            aimDirection = 0;
                                            // 16643 is 0x4103, so playerAnimState >> 12 is 4, the value
                                            // the platform checks look for.
                                            playerAnimState = 16643;
                                            playerAnimStep = 0;
                                        }
                                        propSlots[0] += 256;
                                        if (propSlots[0] >> 8 > 12) {
                                            propSlots[0] = 2560;
                                        }
                                        propSlots[4] += 256;
                                        if (propSlots[4] >> 8 > 16) {
                                            propSlots[4] = 3328;
                                        }
                                        bossCounter--;
                                        // From 0, bossCounter passes -80 on the 81st frame. The
                                        // return ends the whole update for this frame after the
                                        // state change.
                                        if (bossCounter < -80) {
                                            changeMode(7);
                                            return;
                                        }
                                    }
                                    continue;
                                case 11:
                                    if (bossCounter != 0) {
                                        bossCounter--;
                                        if (bossCounter < -75) {
                                            showLoadingBox();
                                            for (int i = 0; i < eventTable.length / 4; i++) {
                                                eventTable[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                playerBullets[i * 4] = 0;
                                            }
                                            for (int i = 0; i < 7; i++) {
                                                segmentTurning[i] = false;
                                            }
                                            chainLength = 0;
                                            for (int i = 0; i < 20; i++) {
                                                effectSlots[i * 4] = -1;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                objectSlots[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 20; i++) {
                                                enemyBullets[i * 5] = 0;
                                            }
                                            for (int i = 0; i < 5; i++) {
                                                pickupSlots[i * 4] = 0;
                                            }
                                            unloadBoss();
                                            phaseNumber = 1;
                                            cameraX = 296;
                                            cameraY = 384;
                                            tilesPerRow = 52;
                                            tileRows = 46;
                                            playerPosX = 416;
                                            playerPosY = 496;
                                            playerState = 1;
                                            // enemyImages needs at least 4 entries.
                                            // drawBackground sees the new tilesPerRow and tileRows,
                                            // but cellsPerRow and cellRows are set after it.
                                            for (int i = 0; i < 4; i++) {
                                                enemyImages[i] = null;
                                            }
                                            drawBackground(cameraX, cameraY);
                                            cellsPerRow = 104;
                                            cellRows = 92;
                                            bossCounter = 0;
                                            objectImage = loadImage("b5");
                                            loadEnemy("b5");
                                            playMusic(-1, 9);
                                            addObject(1, (short) 432, (short) 400, -1, 6, 0);
                                            addObject(2, (short) 432, (short) 400, -1, 6, 1);
                                            updateBoxes(playerPosX, playerPosY, true);
                                        }
                                        continue;
                                    }
                                    eventTable[index * 4 + 3] = 0;
                                    continue;
                                case 12:
                                    if (eventTable[index * 4 + 3] == 0) {
                                        showLoadingBox();
                                        extraObjectImage = loadImage("b61");
                                        loadBoss("b61");
                                        addObject(31, (short) (cameraX + 256), (short) 608, -1, 12, 0);
                                    }
                                    scroll(1);
                                    if (cameraX >= eventTable[index * 4 + 2]) {
                                        bossAwake = true;
                                        eventTable[index * 4] = 0;
                                    }
                                    eventTable[index * 4 + 3]++;
                                    continue;
                                case 13:
                                    scroll(1);
                                    if (cameraX == 2064) {
                                        showLoadingBox();
                                        objectImage = loadImage("b62");
                                        loadEnemy("b62");
                                        // These are exact cameraX values; scroll(1) must step
                                        // through 2064, 2072 and 2128 for these spawns to happen.
                                        addObject(8, (short) (cameraX + 256), (short) 552, 2, 12, 2);
                                        addObject(7, (short) (cameraX + 256), (short) 696, 1, 12, 2);
                                        continue;
                                    }
                                    if (cameraX == 2072) {
                                        addObject(6, (short) (cameraX + 256), (short) 640, 0, 12, 0);
                                        continue;
                                    }
                                    if (cameraX == 2128) {
                                        addObject(8, (short) (cameraX + 256), (short) 552, 2, 12, 4);
                                        addObject(7, (short) (cameraX + 256), (short) 696, 1, 12, 4);
                                        continue;
                                    }
                                    if (cameraX >= eventTable[index * 4 + 2]) {
                                        bossAwake = true;
                                        eventTable[index * 4] = 0;
                                    }
                                    continue;
                                case 14:
                                    {
                                        showLoadingBox();
                                        objectImage = loadImage("b63");
                                        loadEnemy("b63");
                                        addObject(11, eventTable[index * 4 + 2], eventTable[index * 4 + 3], 0, 12, 0);
                                        bossCounter = 0;
                                        bossAwake = true;
                                        eventTable[index * 4] = 0;
                                        continue;
                                    }
                                case 15:
                                    scroll(2);
                                    // cameraY is compared with word 2, which also gives the x of
                                    // the sprites below.
                                    if (cameraY == eventTable[index * 4 + 2]) {
                                        showLoadingBox();
                                        bossAwake = true;
                                        bossCounter = 0;
                                        objectImage = loadImage("b64");
                                        loadEnemy("b64");
                                        addObject(2, (short) 3040, (short) (cameraY - 64), -1, 12, 0);
                                        addObject(1, eventTable[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                        for (int i = 0; i < 15; i++) {
                                            addObject(4, eventTable[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                            if (i > 7) {
                                                // For i from 8 to 14 this adds to field 2 of slots
                                                // 10 to 16.
                                                objectSlots[(i + 2) * 5 + 2] += 2;
                                            }
                                        }
                                        addObject(3, eventTable[index * 4 + 2], (short) (cameraY - 64), -1, 12, 0);
                                        eventTable[index * 4] = 0;
                                    }
                                    continue;
                                case 16:
                                    scroll(1);
                                    if (cameraX == eventTable[index * 4 + 2]) {
                                        showLoadingBox();
                                        bossAwake = true;
                                        bossCounter = nextRandomLimit(2);
                                        screenShaking = true;
                                        tileSheet = null;
                                        backdropImages[0] = null;
                                        objectImage = loadImage("e6");
                                        loadEnemy("e6");
                                        extraObjectImage = loadImage("b65");
                                        loadBoss("b65");
                                        playMusic(-1, 9);
                                        addObject(31, (short) (cameraX + 120), (short) (cameraY - 72), -1, 12, 16);
                                        eventTable[index * 4] = 0;
                                    }
                                    continue;
                                case 17:
                                    if (phaseNumber == 4) {
                                        if (eventTable[index * 4 + 3] == 0) {
                                            showLoadingBox();
                                            loadProp(2);
                                            // The vehicle sits 128 pixels right of cameraX and 56
                                            // above cameraY. climbPoints becomes a single 30-entry
                                            // row: 15 points from the vehicle's x - 68 to x + 44,
                                            // at its y + 48.
                                            propSlots[1] = propSlots[5] = (short) (cameraX + 128);
                                            propSlots[2] = propSlots[6] = (short) (cameraY - 56);
                                            tileSheet = loadImage("missile");
                                            climbPoints = new short[30];
                                            for (int i = 0; i < 15; i++) {
                                                climbPoints[i * 2] = (short) (propSlots[1] - 68 + i * 8);
                                                climbPoints[i * 2 + 1] = (short) (propSlots[2] + 48);
                                            }
                                            firstClimbPoint = 0;
                                        }
                                        propSlots[0] += 256;
                                        if (propSlots[0] >> 8 > 12) {
                                            propSlots[0] = 2560;
                                        }
                                        propSlots[4] += 256;
                                        if (propSlots[4] >> 8 > 16) {
                                            propSlots[4] = 3328;
                                        }
                                        // Counters 0 to 24 give 25 frames of descent, 100 pixels
                                        // in all.
                                        if (eventTable[index * 4 + 3] < 25) {
                                            propSlots[2] += 4;
                                            propSlots[6] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                climbPoints[i * 2 + 1] += 4;
                                            }
                                            if (playerAnimState >> 12 == 4) {
                                                playerPosY = climbPoints[1] + 4;
                                            }
                                        } else if (eventTable[index * 4 + 3] == 25) {
                                            // Walk the hero onto the platform before it lifts off
                                            if (playerPosX != cameraX + 100) {
                                                // Input is switched off so that updateHero sees
                                                // only the keys set here. Bits 8 and 9 of heldKeys
                                                // survive, and 4 or 8 is added depending on which
                                                // side of cameraX + 100 the hero stands. Afterwards
                                                // heroLocked is set to true, not back to its earlier
                                                // value.
                                                heroLocked = false;
                                                heldKeys &= 0x300;
                                                if (playerPosX > cameraX + 100) {
                                                    heldKeys |= 4;
                                                } else {
                                                    heldKeys |= 8;
                                                }
                                                updateHero();
                                                heroLocked = true;
                                                if (currentWeapon == 6) {
                                                    resetPlayerBullets();
                                                }
                                            } else {
                                                heroLocked = false;
                                                heldKeys &= 0x300;
                                                if (playerAnimState >> 12 == 0) {
                                                    heldKeys |= 0x18;
                                                    playerPosX -= 4;
                                                } else if (playerAnimState >> 12 == 4) {
                                                    // The counter stays at 25 until playerAnimState >> 12
                                                    // is 4. Only this increment moves it on,
                                                    // because the step at the end of the event
                                                    // skips counter 25.
                                                    eventTable[index * 4 + 3]++;
                                                    playerFacingRight = true;
                                                    playerPosY = climbPoints[1] + 4;
                                                }
                                                updateHero();
                                                heroLocked = true;
                                            }
                                        } else if (eventTable[index * 4 + 3] < 70) {
                                            // Counters 26 to 69 give 44 frames of climb, 176
                                            // pixels in all, carrying the hero.
                                            propSlots[2] -= 4;
                                            propSlots[6] -= 4;
                                            for (int i = 0; i < 15; i++) {
                                                climbPoints[i * 2 + 1] -= 4;
                                            }
                                            playerPosY -= 4;
                                        } else if (difficultyLevel > 1) {
                                            if (eventTable[index * 4 + 3] < 90) {
                                                // objectSlots[82] is field 2 of slot 16. XOR with
                                                // 7 flips it between two values each frame until
                                                // counter 90, when it is set to 2.
                                                objectSlots[82] ^= 7;
                                            } else if (eventTable[index * 4 + 3] == 90) {
                                                showLoadingBox();
                                                playMusic(-1, 9);
                                                objectSlots[82] = 2;
                                                extraObjectImage = loadImage("b6");
                                                loadBoss("b6");
                                                loadEffect(1);
                                                addObject(32, (short) cameraX, objectSlots[84], 1, 12, 17);
                                                addObject(32, (short) (cameraX + 240), objectSlots[84], 1, 0, 18);
                                                screenShaking = true;
                                            } else {
                                                if (screenShaking) {
                                                    spawnEffect(71, cameraX + 24 + nextRandomLimit(25) * 8, cameraY + 180, 6, 8);
                                                }
                                                // Decrementing here and incrementing at the end
                                                // holds the counter at 91 while bossCounter runs.
                                                eventTable[index * 4 + 3]--;
                                                if (bossCounter < 0) {
                                                    // At bossCounter -1 the layer is reloaded and
                                                    // backdropX is reset. Each later frame adds
                                                    // 24, and the state changes when bossCounter
                                                    // drops below -80. That takes 80 frames, with
                                                    // backdropX at 1920.
                                                    if (bossCounter == -1) {
                                                        showLoadingBox();
                                                        unloadBoss();
                                                        backdropImages[0] = loadImage("404");
                                                        backdropY = 224;
                                                        backdropX = 0;
                                                        climbPoints[1] = 144;
                                                        propSlots[2] = 96;
                                                        propSlots[6] = 96;
                                                        playerPosY = 144;
                                                        playerFacingRight = true;
                                                        aimDirection = 0;
                                                        playerAnimState = 16643;
                                                        playerAnimStep = 0;
                                                    } else {
                                                        backdropX += 24;
                                                        if (bossCounter < -80) {
                                                            changeMode(7);
                                                            return;
                                                        }
                                                    }
                                                    bossCounter--;
                                                }
                                            }
                                        } else if (eventTable[index * 4 + 3] == 70) {
                                            // On difficulties 0 and 1 the boss step is skipped.
                                            // bossCounter starts at -1 here, and the state changes
                                            // 81 frames later.
                                            bossCounter = -1;
                                        } else {
                                            if (bossCounter < -80) {
                                                changeMode(7);
                                                return;
                                            }
                                            bossCounter--;
                                        }
                                        if (eventTable[index * 4 + 3] != 25) {
                                            eventTable[index * 4 + 3]++;
                                        }
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 14:
                            if (++eventTable[index * 4 + 3] % difficultyParams[difficultyLevel][12] == 0) {
                                if (difficultyLevel == 0 && (eventTable[index * 4 + 0] & 0x1f) == 2) {
                                    // This is the same easy-mode downgrade as kind 3. Sub-type 2
                                    // becomes 1 once, and the first spawn already uses 1.
                                    eventTable[index * 4]--;
                                }
                                // side is a multiple of 6. Side 0 spawns on the right edge, 12 on
                                // the left, 6 on the top and 18 on the bottom. (side + 12) % 24
                                // gives the opposite direction, e.g. side 6 faces 18.
                                int side = nextRandomLimit(4) * 6;
                                int attempt = 1;
                                int spawnX;
                                int spawnY;
                                // Search outward from the screen edge's middle for a free tile
                                if (side % 12 == 0) {
                                    if (side == 0) {
                                        spawnX = cameraX + 240;
                                    } else {
                                        spawnX = cameraX;
                                    }
                                    int centerY = cameraY + 112;
                                    // The offsets tried are 0, +8, -8, +16, -16 and so on, up to
                                    // +56 at attempt 14, because (sign * attempt) / 2 truncates
                                    // toward zero. Attempt 15 is never tested, and reaching it
                                    // abandons the spawn.
                                    for (; getTileAttribute(spawnX, centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnY = centerY + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnY <= cameraY || spawnY >= cameraY + 224 || attempt >= 15) {
                                        // Leaving here skips the counter reset below. The counter
                                        // is still a multiple of the period, so the next try comes
                                        // a full period later.
                                        break;
                                    }
                                } else {
                                    if (side == 6) {
                                        spawnY = cameraY;
                                    } else {
                                        spawnY = cameraY + 224;
                                    }
                                    int centerX = cameraX + 120;
                                    for (; getTileAttribute(centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8, spawnY) != 0
                                            && attempt < 15; attempt++) {}
                                    spawnX = centerX + (attempt % 2 == 0 ? 1 : -1) * attempt / 2 * 8;
                                    if (spawnX <= cameraX || spawnX >= cameraX + 240 || attempt >= 15) {
                                        break;
                                    }
                                }
                                eventTable[index * 4 + 3] = 0;
                                if ((eventTable[index * 4 + 0] & 0x1f) == 31) {
                                    // Kind 31 spawns only while sprite slots 5 to 8 are all empty
                                    // (word 0 at 25, 30, 35 and 40, stride 5).
                                    if (objectSlots[25] == 0 && objectSlots[30] == 0 && objectSlots[35] == 0 && objectSlots[40] == 0) {
                                        addObject(eventTable[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 8);
                                    }
                                    break;
                                }
                                addObject(eventTable[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, (side + 12) % 24, 15);
                            }
                            break;
                        case 15:
                            // The trigger is tested again here because the overheadStage flag lets
                            // events past the outer test.
                            if (eventTable[index * 4 + 1] >> 14 == 0 && cameraX >= (eventTable[index * 4 + 1] & 0x3fff)
                                    || eventTable[index * 4 + 1] >> 14 == 1 && cameraY <= (eventTable[index * 4 + 1] & 0x3fff)) {
                                // Any length other than 8 means the set has not been swapped yet.
                                // The new images are named "3000" to "3007".
                                if (enemyImages.length != 8) {
                                    showLoadingBox();
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = null;
                                    }
                                    enemyImages = null;
                                    enemyImages = new Image[8];
                                    for (int i = 0; i < enemyImages.length; i++) {
                                        enemyImages[i] = loadImage("300" + i);
                                    }
                                }
                                // The tens of the sub-type pick a group of six shorts in
                                // sceneryLayers[1], and the units minus 1 fill its last field. For
                                // example, sub-type 23 writes entries 12 to 17 with 2 last; units
                                // 0 give -1.
                                int slot = (eventTable[index * 4 + 0] & 0x1f) / 10;
                                sceneryLayers[1][slot * 6] = 4;
                                sceneryLayers[1][slot * 6 + 1] = eventTable[index * 4 + 2];
                                sceneryLayers[1][slot * 6 + 2] = eventTable[index * 4 + 3];
                                sceneryLayers[1][slot * 6 + 3] = (short) (eventTable[index * 4 + 0] >> 10);
                                if (eventTable[index * 4 + 1] >> 14 == 1) {
                                    sceneryLayers[1][slot * 6 + 4] = 0;
                                } else {
                                    sceneryLayers[1][slot * 6 + 4] = 12;
                                }
                                sceneryLayers[1][slot * 6 + 5] = (short) ((eventTable[index * 4 + 0] & 0x1f) % 10 - 1);
                                eventHead++;
                                eventTable[index * 4] = 0;
                            }
                            break;
                        case 16:
                            if (cameraX >= eventTable[index * 4 + 2]) {
                                eventTable[index * 4] = 0;
                                break;
                            }
                            // The == test needs column 17 to be positive, because the counter
                            // reaches 1 before it is first compared.
                            if (++eventTable[index * 4 + 3] == difficultyParams[difficultyLevel][17]) {
                                eventTable[index * 4 + 3] = 0;
                                addObject(eventTable[index * 4 + 0] & 0x1f, (short) (cameraX + 20 + nextRandomLimit(20) * 10),
                                        (short) cameraY, -1, nextRandomLimit(2) * 12, 8);
                            }
                            break;
                        case 17:
                            {
                                eventHead++;
                                addEnemyBullet(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2], eventTable[index * 4 + 3],
                                        eventTable[index * 4 + 0] >> 10, (eventTable[index * 4 + 0] & 0x1f) - 1, (byte) 1);
                                break;
                            }
                        case 18:
                            if (cameraY <= (eventTable[index * 4 + 1] & 0x3fff)) {
                                // Retires once the camera is more than 200 pixels above the
                                // trigger.
                                if (cameraY < (eventTable[index * 4 + 1] & 0x3fff) - 200) {
                                    eventTable[index * 4] = 0;
                                    break;
                                }
                                // In each 100-frame cycle, spawns come only in the first 40
                                // frames, at multiples of column 21, starting at frame 0. Column
                                // 21 must not be zero.
                                if (eventTable[index * 4 + 3] < 40 && eventTable[index * 4 + 3] % difficultyParams[difficultyLevel][21] == 0) {
                                    addObject(eventTable[index * 4 + 0] & 0x1f, eventTable[index * 4 + 2],
                                            (short) ((eventTable[index * 4 + 1] & 0x3fff) + 16), -1, eventTable[index * 4 + 0] >> 10, 8);
                                }
                                eventTable[index * 4 + 3]++;
                                if (eventTable[index * 4 + 3] == 100) {
                                    eventTable[index * 4 + 3] = 0;
                                }
                            }
                            break;
                        case 19:
                            // The timeline: nothing before 30 and one kind 1 at 30. Kind 2 every 4
                            // frames from 64 to 156, 24 spawns. One bullet at 128 from a random
                            // side. Kind 3 or 4 every 12 frames from 180 to 456, 24 spawns. The
                            // event retires at 464.
                            if (eventTable[index * 4 + 3] >= 30) {
                                if (eventTable[index * 4 + 3] == 30) {
                                    addObject(1, (short) cameraX, (short) 88, -1, 12, 0);
                                } else if (eventTable[index * 4 + 3] <= 156) {
                                    if (eventTable[index * 4 + 3] > 60 && eventTable[index * 4 + 3] % 4 == 0) {
                                        addObject(2, (short) cameraX, (short) (88 + 24 * (nextRandomLimit(3) - 1)), -1, 12, 0);
                                    }
                                    if (eventTable[index * 4 + 3] == 128) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnPickup(2, (short) cameraX, (short) 48, 0, 0);
                                        } else {
                                            spawnPickup(5, (short) (cameraX + 240), (short) 48, 12, 0);
                                        }
                                    }
                                } else if (eventTable[index * 4 + 3] <= 464) {
                                    if (eventTable[index * 4 + 3] > 176 && eventTable[index * 4 + 3] % 12 == 0) {
                                        if (nextRandomLimit(2) == 0) {
                                            addObject(3, (short) (cameraX + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        } else {
                                            addObject(4, (short) (cameraX + 240), (short) (72 + 24 * (nextRandomLimit(3) - 1)), -1,
                                                    12, 0);
                                        }
                                    }
                                    if (eventTable[index * 4 + 3] == 464) {
                                        eventTable[index * 4] = 0;
                                    }
                                }
                            }
                            eventTable[index * 4 + 3]++;
                            break;
                        case 20:
                            if (phaseNumber == 1) {
                                eventTable[index * 4 + 3]++;
                                if (eventTable[index * 4 + 3] == 20) {
                                    showLoadingBox();
                                    tileSheet = loadImage("m" + stageNumber + "" + phaseNumber);
                                    tilesPerRow = 115;
                                    tileRows = 3;
                                    drawBackground(1536, 0);
                                    sceneryIndices[0] = 1840;
                                    objectImage = loadImage("e41");
                                    loadEnemy("e41");
                                    break;
                                }
                                if (eventTable[index * 4 + 3] > 20) {
                                    sceneryIndices[1] = sceneryIndices[2];
                                    sceneryIndices[2] = (short) (sine(eventTable[index * 4 + 3] % 24) * 10 / 1000 - 10);
                                    // Between 15 and 1792 the value rises by 2 per frame unless
                                    // bossAwake holds it; otherwise it falls by 2 until -256. The
                                    // tests below are exact matches on these steps of 2.
                                    if (sceneryIndices[0] < 1792 && sceneryIndices[0] > 15) {
                                        if (!bossAwake) {
                                            sceneryIndices[0] += 2;
                                        }
                                        scroll(3);
                                    } else if (sceneryIndices[0] > -256) {
                                        sceneryIndices[0] -= 2;
                                    } else {
                                        phaseNumber++;
                                        tileSheet = null;
                                        unloadBoss();
                                        eventTable[index * 4] = 0;
                                    }
                                    if (sceneryIndices[0] != 1640 && sceneryIndices[0] != 1576 && sceneryIndices[0] != 744
                                            && sceneryIndices[0] != 680 && sceneryIndices[0] != 616 && sceneryIndices[0] != 552) {
                                        if (sceneryIndices[0] == 1536) {
                                            spawnPickup(4, (short) 240, (short) 80, 12, 0);
                                        } else if (sceneryIndices[0] == 1424) {
                                            spawnPickup(6, (short) 240, (short) 80, 12, 0);
                                        } else if (sceneryIndices[0] == 576) {
                                            spawnPickup(3, (short) 240, (short) 80, 12, 0);
                                        } else if (sceneryIndices[0] != 1360 && sceneryIndices[0] != 1296 && sceneryIndices[0] != 1232) {
                                            if (sceneryIndices[0] <= 1216 && sceneryIndices[0] > 1184) {
                                                if (sceneryIndices[0] % 4 == 0) {
                                                    addObject(3, (short) cameraX, (short) (84 + sceneryIndices[1]),
                                                            sceneryIndices[0] == 1188 ? 4 : -1, 12, 0);
                                                }
                                            } else if (sceneryIndices[0] == 836) {
                                                if (!bossAwake) {
                                                    showLoadingBox();
                                                    // Setting bossAwake stops the += 2 above while
                                                    // the value is inside its window. The value
                                                    // stays at 836, and later frames take the
                                                    // branch that spawns every 24 frames.
                                                    bossAwake = true;
                                                    extraObjectImage = loadImage("e42");
                                                    loadBoss("e42");
                                                    addObject(31, (short) 24, (short) (56 + sceneryIndices[1]), 1, 6, 0);
                                                } else if (eventTable[index * 4 + 3] % 24 == 0) {
                                                    addObject(31, (short) (24 + nextRandomLimit(4) * 64), (short) (56 + sceneryIndices[1]),
                                                            4, 6, 8);
                                                }
                                            } else if (sceneryIndices[0] == 336) {
                                                addObject(2, (short) (cameraX - 16), (short) (77 + sceneryIndices[1]), -1, 12, 8);
                                            }
                                        } else {
                                            addObject(4, (short) 80, (short) (56 + sceneryIndices[1]), -1, 12, 8);
                                        }
                                    } else {
                                        addObject(1, (short) (cameraX - 8), (short) (77 + sceneryIndices[1]), -1, 12, 8);
                                    }
                                    if (eventTable[index * 4 + 3] >= 240) {
                                        // 240 and 24 are both multiples of 24, so the wrap keeps
                                        // counter % 24 continuous and the counter above 20.
                                        eventTable[index * 4 + 3] = 24;
                                    }
                                }
                            }
                            break;
                        case 21:
                            if (phaseNumber >= 3) {
                                if (objectSlots[35] == 0) {
                                    eventTable[index * 4 + 3]++;
                                    if (eventTable[index * 4 + 3] == 30) {
                                        if (nextRandomLimit(2) == 0) {
                                            spawnPickup(2, (short) cameraX, (short) 48, 0, 0);
                                        } else {
                                            spawnPickup(5, (short) (cameraX + 240), (short) 48, 12, 0);
                                        }
                                    } else if (eventTable[index * 4 + 3] > 50) {
                                        // The == 128 test below needs propSlots[1] to climb to
                                        // 128 in steps of 4 from a multiple of 4.
                                        if (propSlots[1] < 128) {
                                            propSlots[1] += 4;
                                            propSlots[5] += 4;
                                            for (int i = 0; i < 15; i++) {
                                                climbPoints[30 + i * 2] += 4;
                                            }
                                        }
                                        if (playerAnimState >> 12 == 4 || phaseNumber == 4) {
                                            // heroImages[3] is cleared inside, so this asset swap
                                            // happens only once.
                                            if (heroImages[3] != null) {
                                                showLoadingBox();
                                                heroImages[3] = null;
                                                heroImages[0] = loadImage("hero0");
                                                backdropImages[0] = loadImage("404");
                                                objectImage = loadImage("b43");
                                                loadEnemy("b43");
                                            }
                                            if (propSlots[1] == 128) {
                                                if (phaseNumber == 3) {
                                                    phaseNumber = 4;
                                                }
                                                if (backdropY < 480) {
                                                    backdropY += 4;
                                                }
                                                // backdropY rises in steps of 4 up to 480. Layer 1
                                                // is dropped at 72 and layer 2 at 224, so both
                                                // values must be hit exactly.
                                                if (backdropY == 72) {
                                                    backdropImages[1] = null;
                                                } else if (backdropY == 224) {
                                                    backdropImages[2] = null;
                                                }
                                                if (propSlots[2] > 40) {
                                                    propSlots[2] -= 4;
                                                    propSlots[6] -= 4;
                                                    for (int i = 0; i < 15; i++) {
                                                        climbPoints[30 + i * 2 + 1] -= 4;
                                                    }
                                                    playerPosY -= 4;
                                                }
                                            } else {
                                                playerPosX += 4;
                                            }
                                        }
                                    }
                                }
                                if (eventTable[index * 4 + 3] > 50) {
                                    propSlots[0] += 256;
                                    if (propSlots[0] >> 8 > 12) {
                                        propSlots[0] = 2560;
                                    }
                                    propSlots[4] += 256;
                                    if (propSlots[4] >> 8 > 16) {
                                        propSlots[4] = 3328;
                                    }
                                    // Wrapping to 50 keeps the counter past the thresholds above
                                    // 50.
                                    if (eventTable[index * 4 + 3] > 1000) {
                                        eventTable[index * 4 + 3] = 50;
                                    }
                                }
                                if (phaseNumber == 5) {
                                    eventTable[index * 4] = 0;
                                }
                            }
                            break;
                        case 22:
                            if (cameraX > eventTable[index * 4 + 2]) {
                                eventTable[index * 4] = 0;
                                break;
                            }
                            if (!bossAwake) {
                                // The counter runs only while bossAwake is false. Reaching column
                                // 31 spawns and restarts it.
                                if (eventTable[index * 4 + 3] >= difficultyParams[difficultyLevel][31]) {
                                    eventTable[index * 4 + 3] = 0;
                                    int direction;
                                    int spawnX;
                                    if (nextRandomLimit(2) == 0) {
                                        direction = 12;
                                        spawnX = cameraX + 240;
                                    } else {
                                        direction = 0;
                                        spawnX = cameraX;
                                    }
                                    int spawnY;
                                    // Scans down from 608 in steps of 8 for solid ground, stopping
                                    // at 704.
                                    for (spawnY = 608; !isSolid(spawnX, spawnY) && spawnY < 704; spawnY += 8) {}
                                    int slope = slopeTypeAt(spawnX, direction, true);
                                    // Slope type 1 lowers the point by 8 - (x % 16) / 2; for
                                    // example, x % 16 = 6 gives +5. Type 2 lowers it by (x % 16) /
                                    // 2, or by 8 on a 16-pixel boundary.
                                    if (slope == 1) {
                                        spawnY += 8 - spawnX % 16 / 2;
                                    } else if (slope == 2) {
                                        if (spawnX % 16 == 0) {
                                            spawnY += 8;
                                        } else {
                                            spawnY += spawnX % 16 / 2;
                                        }
                                    }
                                    // 704 is the value the scan leaves when it found no ground.
                                    // The sprite then starts at 624 with field 2 raised by 4.
                                    if (spawnY == 704) {
                                        int spriteIndex = addObject(eventTable[index * 4 + 0] & 0x1f, (short) spawnX, (short) 624, -1,
                                                direction, 0);
                                        if (spriteIndex != -1) {
                                            objectSlots[spriteIndex * 5 + 2] += 4;
                                        }
                                    } else {
                                        addObject(eventTable[index * 4 + 0] & 0x1f, (short) spawnX, (short) spawnY, -1, direction, 0);
                                    }
                                }
                                eventTable[index * 4 + 3]++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

	public void updateObject1031(int i) {
		char eid = 2;
		boolean playerToRight;
		int j;
		int k, r;
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x2000;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			// Only the sprite placed at exactly x 1560, y 104 on stage 1 arms this effect. The
			// effect's x is left as it was.
			if (stageNumber == 1 && objectSlots[i * SPRITE_BYTES + 3] == 1560 && objectSlots[i * SPRITE_BYTES + 4] == 104) {
				sceneryIndices[0] = 1;
				j = eventHead + 2;
				eventTable[j * 4] = 165;
				eventTable[j * 4 + 1] = 0;
				eventTable[j * 4 + 3] = 80;
			}
			addScore(100);
		} else {
			playerToRight = playerPosX > objectSlots[i * SPRITE_BYTES + 3];
			// Keeps the timer byte and sets facing 0 when the player is to the right, 12
			// otherwise.
			objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] & 255) + (playerToRight ? 0 : 3072));

			k = directionSector(objectSlots[i * SPRITE_BYTES + 3], objectSlots[i * SPRITE_BYTES + 4], playerPosX, playerPosY);
			r = wrapAngle(k);
			// Folds the wrapped sector into row 0..4. That row is both the animation group and the
			// extraObjectAnims row, so extraObjectAnims needs five rows.
			if (r == 0 || r == 12) {
				r = 0;
			} else if (r == 3 || r == 9) {
				r = 3;
			} else if (r == 21 || r == 15) {
				r = 1;
			} else if (r == 6) {
				r = 4;
			} else {
				r = 2;
			}
			objectSlots[i * SPRITE_BYTES + 2] = (short) (r << 8);
			// The signed table byte is compared with the unsigned timer byte, so only entries
			// 0..127 can ever match.
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == difficultyParams[difficultyLevel][0]) {
				objectSlots[i * SPRITE_BYTES + 2] += 1;
				objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] & 65280) + 0);
				addEnemyBullet(eid, objectSlots[i * SPRITE_BYTES + 3]
						+ (objectSlots[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1) * extraObjectAnchors[extraObjectAnims[r][1] * 2 + 0],
						objectSlots[i * SPRITE_BYTES + 4] + extraObjectAnchors[extraObjectAnims[r][1] * 2 + 1], k, 1, (byte)-128);
			}
		}
	}

	public void updateObject1001(int i) {
		int shotX;
		int k;
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x0f00;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			objectSlots[i * SPRITE_BYTES + 2] = 0x0e00;
			addScore(100);
		} else {
			boolean face2 = playerPosX > objectSlots[i * SPRITE_BYTES + 3];
			objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] & 255) + (face2 ? 0 : 3072));
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) > (difficultyParams[difficultyLevel][1] & 255)) {
				objectSlots[i * SPRITE_BYTES + 2] += 1;
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				if ((objectSlots[i * SPRITE_BYTES + 2] & 255) == objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8].length - 1) {
					face2 = objectSlots[i * SPRITE_BYTES + 1] >> 8 == 12;
					shotX = objectSlots[i * SPRITE_BYTES + 3]
							+ (face2 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 0];
					// Horizontal distance to the player in units of 20 pixels; 130 px gives 6. It
					// is or-ed with 128 and cut to a byte, so it only survives intact below 128,
					// that is under 2560 px.
					k = absolute(playerPosX - shotX) / 20;
					addEnemyBullet(1, shotX, objectSlots[i * SPRITE_BYTES + 4]
							+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							objectSlots[i * SPRITE_BYTES + 1] >> 8, 0, (byte) (k | 128));
				}
			}
		}
	}

	public void updateObject1002(int i, int v) {
		boolean checksWalls;
		if (v == 1010) {
			if ((objectSlots[i * SPRITE_BYTES + 2] & 255) == 3) {
				objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] >> 8 << 8) + 1);
				// y rises by 8 and is checked before adding, so 196 becomes 204 for one update
				// before being pinned to 200 and turned into type 2.
				if (objectSlots[i * SPRITE_BYTES + 4] < 200)
					objectSlots[i * SPRITE_BYTES + 4] += 8;
				else {
					objectSlots[i * SPRITE_BYTES + 4] = 200;
					objectSlots[i * SPRITE_BYTES + 0] = (short) (0x0200 + (objectSlots[i * SPRITE_BYTES + 0] & 255));
				}
			}
		}
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x0f00;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[i * SPRITE_BYTES + 2] = 0x0e00; // 组号
			addScore(60);
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				objectSlots[i * SPRITE_BYTES + 2] += 1;
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) >= 100)
					objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			checksWalls = objectSlots[i * SPRITE_BYTES + 0] >> 8 == 2;

			// Only type 2 tests walls, and every runner tests hitsBoss. A blocked step flips
			// facing 0<->12 without moving this update.
			if ((checksWalls && isSolid(objectSlots[i * SPRITE_BYTES + 3] + cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
					objectSlots[i * SPRITE_BYTES + 4] - 16))
					|| hitsBoss(objectSlots[i * SPRITE_BYTES + 3] + cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE, objectSlots[i * SPRITE_BYTES + 4]))
				objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] & 255) + (((objectSlots[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
			else {
				// Multiplying before dividing by SCALE keeps precision: cosine 707 gives
				// 707*5/1000 = 3.
				objectSlots[i * SPRITE_BYTES + 3] += cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
			}
		}
	}

	public void updateObject1004(int i) {
		boolean blocked;
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x2000;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			objectSlots[i * SPRITE_BYTES + 2] = 0x0500;
			addScore(60);
		} else {
			// The timer must pass row entry 2, read unsigned, before the sprite becomes type 11.
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) > (difficultyParams[difficultyLevel][2] & 255)) {
				objectSlots[i * SPRITE_BYTES + 0] = (short) (11 * 256 + (objectSlots[i * SPRITE_BYTES + 0] & 255));
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				objectSlots[i * SPRITE_BYTES + 2] = 0x0a00;
			} else {
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
					objectSlots[i * SPRITE_BYTES + 2] += 1;
					if ((objectSlots[i * SPRITE_BYTES + 1] & 255) >= 100)
						objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				}
				blocked = isSolid(objectSlots[i * SPRITE_BYTES + 3] + cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
						objectSlots[i * SPRITE_BYTES + 4] - 16)
						|| hitsBoss(objectSlots[i * SPRITE_BYTES + 3] + cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
								objectSlots[i * SPRITE_BYTES + 4]);
				if (blocked)
					objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] & 255) + (((objectSlots[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
				else {
					objectSlots[i * SPRITE_BYTES + 3] += cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
				}
			}
		}
	}

	public void updateObject1003(int i) {
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x1f00;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			addScore(60);
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) > 3) {
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == 4)
					objectSlots[i * SPRITE_BYTES + 2] += 1;
				else if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == 5) {
					// The frame is stepped back before firing, so the shot leaves from the attach
					// point of the restored frame.
					objectSlots[i * SPRITE_BYTES + 2] -= 1;
					addEnemyBullet(2, objectSlots[i * SPRITE_BYTES + 3]
							+ (objectSlots[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1)
									* objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
							objectSlots[i * SPRITE_BYTES + 4]
									+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							objectSlots[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
				} else {
					// These writes replace the whole short, clearing the timer as well as setting
					// facing. Without a turn the timer is kept.
					if (objectSlots[i * SPRITE_BYTES + 1] >> 8 == 0 && objectSlots[i * SPRITE_BYTES + 3] < cameraX + 80)
						objectSlots[i * SPRITE_BYTES + 1] = 3072;
					else if (objectSlots[i * SPRITE_BYTES + 1] >> 8 == 12 && objectSlots[i * SPRITE_BYTES + 3] > cameraX + 160)
						objectSlots[i * SPRITE_BYTES + 1] = 0;
					objectSlots[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (objectSlots[i * SPRITE_BYTES + 0] & 255));
					objectSlots[i * SPRITE_BYTES + 2] = 0x0200;
				}
			}
		}
	}

	public void updateObject1005(int i) {
		if ((objectSlots[i * SPRITE_BYTES + 2] & 255) == 0) {
			// Wakes once the player is past 84 px left of it and playerDead is false, then spawns six
			// slot sprites around it.
			if (playerPosX > objectSlots[i * SPRITE_BYTES + 3] - 84 && !playerDead) {
				objectSlots[i * SPRITE_BYTES + 0] = (short) ((objectSlots[i * SPRITE_BYTES + 0] & 65280) + 3);
				objectSlots[i * SPRITE_BYTES + 2] += 1;
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] - 3, objectSlots[i * SPRITE_BYTES + 4] - 2, 17, 6);
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] - 5, objectSlots[i * SPRITE_BYTES + 4], 18, 6);
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] - 3, objectSlots[i * SPRITE_BYTES + 4] + 3, 18, 5);
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] + 3, objectSlots[i * SPRITE_BYTES + 4] - 2, 19, 6);
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] + 5, objectSlots[i * SPRITE_BYTES + 4], 18, 6);
				spawnEffect(50, objectSlots[i * SPRITE_BYTES + 3] + 3, objectSlots[i * SPRITE_BYTES + 4] + 3, 18, 5);
			}
			objectSlots[i * SPRITE_BYTES + 1]--;
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
				objectSlots[i * SPRITE_BYTES + 0] = 0x2000; // 角色ID
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
				objectSlots[i * SPRITE_BYTES + 2] = 0x0500; // 组号
				addScore(60);
			} else {
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) < 5)
					objectSlots[i * SPRITE_BYTES + 4] -= 8;
				else {
					objectSlots[i * SPRITE_BYTES + 4] += 8;
					// Only an exact 200 stops the fall, so y must start a multiple of 8 away from
					// 200.
					if (objectSlots[i * SPRITE_BYTES + 4] == 200) {
						objectSlots[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (objectSlots[i * SPRITE_BYTES + 0] & 255)); // 角色ID
						objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
						objectSlots[i * SPRITE_BYTES + 2] = 0x0200;
					}
				}
			}
		}
	}

	public void updateObject1011(int v) {
		if ((objectSlots[v * SPRITE_BYTES + 1] & 255) % 2 == 0) {
			objectSlots[v * SPRITE_BYTES + 2] += 1;
			if ((objectSlots[v * SPRITE_BYTES + 2] & 255) == objectAnims[objectSlots[v * SPRITE_BYTES + 2] >> 8].length - 1) {
				// On reaching the last path index the sprite becomes type 12 with group 11.
				objectSlots[v * SPRITE_BYTES + 0] = (short) (12 * 256 + (objectSlots[v * SPRITE_BYTES + 0] & 255));
				objectSlots[v * SPRITE_BYTES + 1] &= 0xff00;
				objectSlots[v * SPRITE_BYTES + 2] = 0x0b00;
			}
		}
	}

	public void updateObject1006(int i) {
		char eid = 2;
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x1000;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[i * SPRITE_BYTES + 2] = 0x0f00; // 组号
			addScore(300);
		} else {
			// Fires twice per cycle. With row entry 3 at 40, shots go at timer 30 and 35 on frame
			// 1, and the timer resets at 40. An entry below 10 can never match the first shot.
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) != difficultyParams[difficultyLevel][3] - 10 && (objectSlots[i * SPRITE_BYTES + 1] & 255) != difficultyParams[difficultyLevel][3] - 5) {
				objectSlots[i * SPRITE_BYTES + 2] &= 0xff00;
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == difficultyParams[difficultyLevel][3])
					objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			} else {
				objectSlots[i * SPRITE_BYTES + 2] = (short) ((objectSlots[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				addEnemyBullet(eid,
						objectSlots[i * SPRITE_BYTES + 3]
								+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						objectSlots[i * SPRITE_BYTES + 4]
								+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						objectSlots[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
			}
		}
	}

	public void updateObject1016(int i) {
		if ((objectSlots[i * SPRITE_BYTES + 1] & 255) < 14) {
			// Spawns on timer 1, 5, 9 and 13, alternating x offsets +0 and +16. Type 18 places
			// them right of the sprite, others up and left.
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 4 == 1)
				if (objectSlots[i * SPRITE_BYTES + 0] >> 8 == 18)
					spawnEffect(5, objectSlots[i * SPRITE_BYTES + 3] + 24 + (objectSlots[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							objectSlots[i * SPRITE_BYTES + 4], 6, 2);
				else
					spawnEffect(5, objectSlots[i * SPRITE_BYTES + 3] - 8 + (objectSlots[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							objectSlots[i * SPRITE_BYTES + 4] - 16, 6, 2);
		} else
			objectSlots[i * SPRITE_BYTES + 1] = (short) ((objectSlots[i * SPRITE_BYTES + 1] >> 8 << 8) + 14);
	}

	public void updateObject1012(int i) {
		if (playerPosX > objectSlots[i * SPRITE_BYTES + 3] - 32) {
			objectSlots[i * SPRITE_BYTES + 0] = (short) (13 * 256 + (objectSlots[i * SPRITE_BYTES + 0] & 255));
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			objectSlots[i * SPRITE_BYTES + 2] = 0x0c00;
		} else {
			// A 35-tick cycle showing frame 1 on ticks 20, 22, 30 and 32.
			switch (objectSlots[i * SPRITE_BYTES + 1] & 255) {
			case 35:
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				objectSlots[i * SPRITE_BYTES + 2] &= 0xff00;
				break;
			case 20:
			case 22:
			case 30:
			case 32:
				objectSlots[i * SPRITE_BYTES + 2] = (short) ((objectSlots[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				break;
			default:
				objectSlots[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateObject1013(int i) {
		if (playerPosX >= objectSlots[i * SPRITE_BYTES + 3] + (difficultyParams[difficultyLevel][4] & 255)) {
			int index = addObject(14, objectSlots[i * SPRITE_BYTES + 3], (short) (objectSlots[i * SPRITE_BYTES + 4] + 8), -1, objectSlots[i * SPRITE_BYTES + 1] >> 8, 8);
			// The trigger is only removed when addObject returned a slot, so a full table retries
			// on the next update.
			if (index != -1)
				objectSlots[i * SPRITE_BYTES + 0] = 0;
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) < 4) {
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 2 == 1) // 每2帧
					objectSlots[i * SPRITE_BYTES + 2] += 1;
			} else if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == 30) {
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				objectSlots[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateObject1014(int i) {
		boolean blocked;
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 17 * 256;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			objectSlots[i * SPRITE_BYTES + 2] = 0x1000;
			addScore(1500);
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				objectSlots[i * SPRITE_BYTES + 2] += 1;
				if ((objectSlots[i * SPRITE_BYTES + 1] & 255) >= 100)
					objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			blocked = isSolid(objectSlots[i * SPRITE_BYTES + 3] + cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE, objectSlots[i * SPRITE_BYTES + 4] - 16);
			if (blocked) {
				// Writing 17*256 also zeroes the state byte. The wall hit keeps the facing and
				// does not turn the sprite.
				objectSlots[i * SPRITE_BYTES + 0] = 17 * 256;
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				objectSlots[i * SPRITE_BYTES + 2] = 0x1000;
			} else
				objectSlots[i * SPRITE_BYTES + 3] += cosine(objectSlots[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE;
		}
	}

	public void updateObject1007(int i) {
		if ((objectSlots[i * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[i * SPRITE_BYTES + 0] = 0x1200;
			objectSlots[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[i * SPRITE_BYTES + 2] = 0x1100; // 组号
			addScore(300);
		} else {
			if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == difficultyParams[difficultyLevel][5] - 5)
				objectSlots[i * SPRITE_BYTES + 2] += 1;
			else if ((objectSlots[i * SPRITE_BYTES + 1] & 255) == difficultyParams[difficultyLevel][5]) {
				objectSlots[i * SPRITE_BYTES + 2] -= 1;
				objectSlots[i * SPRITE_BYTES + 1] &= 0xff00;
				addEnemyBullet(5,
						objectSlots[i * SPRITE_BYTES + 3]
								+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						objectSlots[i * SPRITE_BYTES + 4]
								+ objectAnchors[objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8][objectSlots[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						objectSlots[i * SPRITE_BYTES + 1] >> 8, 4, (byte)(nextRandomLimit(10) | 0x80));
			}
		}
	}

	public void updateObject1019(int i) {
		int v2;
		screenShaking = true;
		// While on frame 0, removes every type 7, 18 and 9 sprite and zeroes the state byte of
		// type 31. It assumes at least 20 slots.
		if ((objectSlots[i * SPRITE_BYTES + 2] & 255) == 0)
			for (v2 = 0; v2 < 20; v2++) {
				if (objectSlots[v2 * SPRITE_BYTES + 0] >> 8 == 7 || objectSlots[v2 * SPRITE_BYTES + 0] >> 8 == 18 || objectSlots[v2 * SPRITE_BYTES + 0] >> 8 == 9)
					objectSlots[v2 * SPRITE_BYTES + 0] = 0;
				else if (objectSlots[v2 * SPRITE_BYTES + 0] >> 8 == 31)
					objectSlots[v2 * SPRITE_BYTES + 0] &= 0xff00;
			}
		// Every third tick adds two sparks. Timer 3 gives x offsets 24 and 56.
		if ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 3 == 0) {
			objectSlots[i * SPRITE_BYTES + 2] += 1;
			spawnEffect(5, objectSlots[i * SPRITE_BYTES + 3] + (objectSlots[i * SPRITE_BYTES + 1] & 255) % 5 * 8, objectSlots[i * SPRITE_BYTES + 4] + 32, 6, 8);
			spawnEffect(5, objectSlots[i * SPRITE_BYTES + 3] + ((objectSlots[i * SPRITE_BYTES + 1] & 255) % 5 + 4) * 8, objectSlots[i * SPRITE_BYTES + 4] + 24, 6, 8);
		}
		// Compares against the full path length, not length-1 as the other updaters do, so the
		// boss ends one frame after its last path entry.
		if ((objectSlots[i * SPRITE_BYTES + 2] & 255) == objectAnims[objectSlots[i * SPRITE_BYTES + 2] >> 8].length) {
			objectSlots[i * SPRITE_BYTES + 0] = 0;
			bossAwake = false;
			screenShaking = false;
			v2 = 0;
			// Clears 25 rows of one column of this phase's collision map. The column is (x+16)/64,
			// so x 1000 gives column 15, and rows are cellsPerRow/8 cells apart.
			for (; v2 < 25; v2++)
				mapFlags[phaseNumber][(objectSlots[i * SPRITE_BYTES + 3] + 8 * 2) / 8 / 8 + v2 * cellsPerRow / 8] = 0x00;
		}
	}

	public void updateObject1101(int v) {
		objectSlots[v * SPRITE_BYTES + 3] -= 2;
		objectSlots[v * SPRITE_BYTES + 4] += 2;
		objectSlots[v * SPRITE_BYTES + 2] ^= 1;
		// Moves 2 left and 2 down per call. It stops only at exactly y 216, so the starting y must
		// be even and no more than 216.
		if (objectSlots[v * SPRITE_BYTES + 4] == 216) {
			objectSlots[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (objectSlots[v * SPRITE_BYTES + 0] & 255));
			objectSlots[v * SPRITE_BYTES + 1] &= 0xff00;
			objectSlots[v * SPRITE_BYTES + 2] = 0x0300;
		}
	}

	public void updateObject1104(int v) {
		if (objectSlots[v * SPRITE_BYTES + 1] >> 8 == 13) {
			objectSlots[v * SPRITE_BYTES + 3] += 3;
			if (objectSlots[v * SPRITE_BYTES + 3] >= 4526) {
				objectSlots[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (objectSlots[v * SPRITE_BYTES + 0] & 255));
				objectSlots[v * SPRITE_BYTES + 2] = 0x0400;
			}
		} else {
			objectSlots[v * SPRITE_BYTES + 3] -= 3;
			if (objectSlots[v * SPRITE_BYTES + 3] <= 4472 && objectSlots[v * SPRITE_BYTES + 1] >> 8 == 11
					|| objectSlots[v * SPRITE_BYTES + 3] <= 4442) {
				objectSlots[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (objectSlots[v * SPRITE_BYTES + 0] & 255));
				objectSlots[v * SPRITE_BYTES + 2] = 0x0400;
			}
		}
		// The timer byte is cleared every call, so it never advances while swinging.
		objectSlots[v * SPRITE_BYTES + 1] &= 0xff00;
	}

	public void updateObject1105(int v) {
		if (objectSlots[v * SPRITE_BYTES + 0] >> 8 == 5) {
			screenShaking = false;
			// Leaves on facing 12 or after 20 timer ticks. Facing 13 becomes 11, anything else
			// becomes 13, and the timer is cleared.
			if (objectSlots[v * SPRITE_BYTES + 1] >> 8 == 12 || (objectSlots[v * SPRITE_BYTES + 1] & 255) >= 20) {
				objectSlots[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (objectSlots[v * SPRITE_BYTES + 0] & 255));
				objectSlots[v * SPRITE_BYTES + 2] = 0x0300;
				if (objectSlots[v * SPRITE_BYTES + 1] >> 8 == 13)
					objectSlots[v * SPRITE_BYTES + 1] = 0x0b00;
				else
					objectSlots[v * SPRITE_BYTES + 1] = 0x0d00;
				screenShaking = true;
			}
		}
		objectSlots[v * SPRITE_BYTES + 2] ^= 1;
		// Row entry 6 must be non-zero, or the modulo throws ArithmeticException.
		if (gameTick % difficultyParams[difficultyLevel][6] == 0) {
			// Reads the type after the change above, so a sprite just switched to type 4 fires
			// with base 5 or 3, not 4. Base 5 with randoms 2 and 3 gives 37.
			byte tmp = (byte)(objectSlots[v * SPRITE_BYTES + 0] >> 8 == 5 ? 4 : objectSlots[v * SPRITE_BYTES + 1] >> 8 == 13 ? 5 : 3);
			addEnemyBullet(100, objectSlots[v * SPRITE_BYTES + 3]
					+ objectAnchors[objectAnims[objectSlots[v * SPRITE_BYTES + 2] >> 8][objectSlots[v * SPRITE_BYTES + 2] & 255] * 2 + 0],
					objectSlots[v * SPRITE_BYTES + 4]
							+ objectAnchors[objectAnims[objectSlots[v * SPRITE_BYTES + 2] >> 8][objectSlots[v * SPRITE_BYTES + 2] & 255] * 2 + 1],
					tmp + (nextRandomLimit(3) + nextRandomLimit(5) * 10), 0, (byte)1);
		}
		if ((objectSlots[v * SPRITE_BYTES + 0] & 255) == 0) {
			objectSlots[v * SPRITE_BYTES + 0] = 6 * 256; // 角色ID
			objectSlots[v * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			objectSlots[v * SPRITE_BYTES + 2] = 5 * 256;
			addScore(2500);
		}
	}

	public void updateObject1106(int v) {
		int j = eventHead + 10;
		// Uses effect slot eventHead+10. It switches to ID 165 at timer 30 and ends the sprite
		// after 40.
		if (eventTable[j * 4] == 0) {
			eventTable[j * 4] = 197;
			eventTable[j * 4 + 1] = 0;
			eventTable[j * 4 + 2] = objectSlots[v * SPRITE_BYTES + 3];
			eventTable[j * 4 + 3] = (short) (objectSlots[v * SPRITE_BYTES + 4] - 24);
		} else if ((objectSlots[v * SPRITE_BYTES + 1] & 255) == 30) {
			eventTable[j * 4] = 165;
			eventTable[j * 4 + 1] = 0;
		} else if ((objectSlots[v * SPRITE_BYTES + 1] & 255) > 40) {
			bossAwake = false;
			objectSlots[v * SPRITE_BYTES + 0] = 0; // 角色ID
		}
	}

    /**
     * Updates the boss and its defeat sequence.
     *
     * @param i sprite index
     * @return true once the defeat sequence has ended
     */
    public boolean updateObject1306(int i) {
        // The frame cycles 0–3 and keeps the animation set.
        objectSlots[i * 5 + 2]++;
        if ((objectSlots[i * 5 + 2] & 255) >= 4) {
            objectSlots[i * 5 + 2] &= 65280;
        }
        // Health 0 during the fight switches to the defeat sequence and awards 8000.
        if (bossCounter > 0) {
            if ((objectSlots[i * 5 + 0] & 255) == 0) {
                bossCounter = -1;
                objectSlots[2] = (short) ((objectSlots[2] >> 8 << 8) + 1);
                addScore(8000);
            } else {
                int i1 = bossCounter - 1;
                bossCounter++;
                // Ticks 48–59 of each 60-tick cycle are a shake. Parts 0–3 and 7–8 move 6 px, part
                // 5 moves 2 and part 6 moves 4, reversing every 2 ticks, so the net shift is zero;
                // part 4 never moves. Other ticks bob by 1–2 px, reversing every 8.
                if (i1 % 60 > 47) {
                    screenShaking = true;
                    i1 -= 48;
                    boolean spawnOnBack2 = i1 % 4 < 2;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                objectSlots[i2 * 5 + 4] += spawnOnBack2
                                        ? (i2 - 4) * 2 : -((i2 - 4) * 2);
                            }
                        } else {
                            objectSlots[i2 * 5 + 4] += spawnOnBack2 ? 6 : -6;
                        }
                    }
                } else {
                    screenShaking = false;
                    boolean spawnOnBack2 = i1 % 16 < 8;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                objectSlots[i2 * 5 + 4] += spawnOnBack2
                                        ? (i2 - 4) * (i1 % 2)
                                        : -((i2 - 4) * (i1 % 2));
                            }
                        } else {
                            objectSlots[i2 * 5 + 4] += spawnOnBack2 ? 1 + i1 % 2 : -(1 + i1 % 2);
                        }
                    }
                }
                // Every 50 ticks an attack is picked. nextRandomLimit(8) values 0–5 divide by 3,
                // and 6 and 7 map to 2 and 3. Attack 0 becomes 1–3 unless sprite 8's kind is 7.
                // The timer low byte becomes (attack + 1) * 50, so 50, 100, 150 or 200, with
                // direction byte 12.
                if (bossCounter % 50 == 0) {
                    int i2;
                    int i3 = (i2 = nextRandomLimit(8)) / 3;
                    if (i2 == 6) {
                        i3 = 2;
                    } else if (i2 == 7) {
                        i3 = 3;
                    }
                    if (i3 == 0 && objectSlots[40] >> 8 != 7) {
                        i3 = i2 + 1;
                    }
                    objectSlots[i * 5 + 1] = (short) (3072 + (i3 + 1) * 50);
                    objectSlots[7] &= 65280;
                    // Each pick also fires one shot, aimed 12 px above the player.
                    addEnemyBullet(2, objectSlots[i * 5 + 3] - 28, objectSlots[i * 5 + 4] + 34,
                            directionSector(objectSlots[i * 5 + 3] - 28,
                                    objectSlots[i * 5 + 4] + 34, playerPosX, playerPosY - 12),
                            1, (byte) -128);
                }
                // Timer values 50–80, 100–130, 150–180 and 200 up run an attack. Any other value
                // is cleared, so the boss idles until the next pick.
                int i2 = objectSlots[i * 5 + 1] & 255;
                if (i2 >= 200) {
                    int i3 = i2 - 200;
                    // On the first charge tick, sprite 1's frame byte records the drift: 2 (down)
                    // if playerPosY is above 160, 1 (up) if below 120, else 0. For 10 ticks parts 0
                    // and 1 move 6 px left while x is above 7028. After tick 30 they return toward
                    // 7076 with the drift reversed.
                    if (i3 == 0) {
                        if (playerPosY > 160) {
                            objectSlots[7] += 2;
                        } else if (playerPosY < 120) {
                            objectSlots[7]++;
                        }
                    }
                    if (i3 < 10 && objectSlots[3] > 7028) {
                        objectSlots[3] -= 6;
                        objectSlots[8] -= 6;
                        switch (objectSlots[7] & 255) {
                            case 1:
                                objectSlots[4] -= 2;
                                objectSlots[9] -= 2;
                                break;
                            case 2:
                                objectSlots[4] += 2;
                                objectSlots[9] += 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (i3 > 30 && objectSlots[3] < 7076) {
                        objectSlots[3] += 6;
                        objectSlots[8] += 6;
                        switch (objectSlots[7] & 255) {
                            case 1:
                                objectSlots[4] += 2;
                                objectSlots[9] += 2;
                                break;
                            case 2:
                                objectSlots[4] -= 2;
                                objectSlots[9] -= 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (i3 % 4 == 0) {
                        objectSlots[2] ^= 1;
                    }
                } else if (i2 >= 150 && i2 <= 180) {
                    int i3 = i2 - 150;
                    objectSlots[2] = (short) ((objectSlots[2] >> 8 << 8) + 1);
                    if (i3 == 0 || i3 == 6) {
                        spawnEffect(4, objectSlots[3] - 48, objectSlots[4] + 8, 12, 0);
                    } else if (i3 >= 12 && i3 % 2 == 0) {
                        addEnemyBullet(202, objectSlots[3] - 64, objectSlots[4] + 8, 12, 14,
                                (byte) -112);
                        addEnemyBullet(202, objectSlots[3] - 48, objectSlots[4] + 8, 12, 14,
                                (byte) -112);
                    }
                } else if (i2 >= 100 && i2 <= 130) {
                    i2 -= 100;
                    if (i2 % 5 == 0) {
                        objectSlots[2] ^= 1;
                        addObject(1, (short) (objectSlots[3] - 36),
                                (short) (objectSlots[4] + 8), -1, 12, 8);
                    }
                } else if (i2 >= 50 && i2 <= 80) {
                    i2 -= 50;
                    if (i2 % 5 == 0) {
                        objectSlots[2] ^= 1;
                    }
                    if (i2 % 6 == 0) {
                        addObject(3, (short) (objectSlots[13] - 28),
                                (short) (objectSlots[14] - 76), -1, 15, 8);
                    } else if (i2 % 3 == 0) {
                        addObject(3, (short) (objectSlots[13] - 28),
                                (short) (objectSlots[14] - 76), -1, 9, 8);
                    }
                } else {
                    objectSlots[i * 5 + 1] &= 65280;
                }
            }
        } else {
            // Outside the fight the attack timer is always cleared.
            objectSlots[i * 5 + 1] &= 65280;
            // The defeat sequence counts down from -1. For 10 calls the parts rise while sprite
            // 0's y is above 120 and slide right toward 7076. After that they shake with period 8
            // and spawn explosions around the sprite. The 80th call ends the boss and starts stage
            // 7.
            if (bossCounter < 0) {
                int i1 = -(bossCounter + 1);
                bossCounter--;
                if (i1 < 10) {
                    if (objectSlots[4] > 120) {
                        for (int i2 = 0; i2 < 9; i2++) {
                            if (i2 >= 4 && i2 <= 6) {
                                if (i2 == 5 || i2 == 6) {
                                    objectSlots[i2 * 5 + 4] -= i2 - 4;
                                }
                            } else {
                                objectSlots[i2 * 5 + 4] -= 3;
                            }
                        }
                    }
                    if (objectSlots[3] < 7076) {
                        objectSlots[3] += 6;
                        objectSlots[8] += 6;
                        switch (objectSlots[7] & 255) {
                            case 1:
                                objectSlots[4] += 2;
                                objectSlots[9] += 2;
                                break;
                            case 2:
                                objectSlots[4] -= 2;
                                objectSlots[9] -= 2;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    i1 -= 10;
                    boolean spawnOnBack = i1 % 8 < 4;
                    for (int i2 = 0; i2 < 9; i2++) {
                        if (i2 >= 4 && i2 <= 6) {
                            if (i2 == 5 || i2 == 6) {
                                objectSlots[i2 * 5 + 4] += (spawnOnBack ? 1 : -1) * (i2 - 4);
                            }
                        } else {
                            objectSlots[i2 * 5 + 4] += (spawnOnBack ? 1 : -1) * 3;
                        }
                    }
                    spawnEffect(5,
                            objectSlots[i * 5 + 3] - 40 + nextRandomLimit(80),
                            objectSlots[i * 5 + 4] - 40 + nextRandomLimit(80),
                            6, 4);
                }
                if (bossCounter < -80) {
                    layersInFront = false;
                    changeMode(7);
                    return true;
                }
            }
        }
        return false;
    }

    public void updateObject1301(int i) {
        objectSlots[i * 5 + 2]++;
        if ((objectSlots[i * 5 + 2] & 255) == 4) {
            objectSlots[i * 5 + 2] &= 65280;
        }
        // Below timer 20 the sprite falls by the timer value, so the fall speeds up as the timer
        // grows. Landing clamps y to 192 and sets 3092, meaning direction 12 and timer 20.
        if ((objectSlots[i * 5 + 1] & 255) < 20) {
            objectSlots[i * 5 + 4] += objectSlots[i * 5 + 1] & 255;
            if (objectSlots[i * 5 + 4] >= 192) {
                objectSlots[i * 5 + 4] = 192;
                objectSlots[i * 5 + 1] = 3092;
            }
        } else if ((objectSlots[i * 5 + 1] & 255) < 26) {
            objectSlots[i * 5 + 4] -= 8;
        } else {
            objectSlots[i * 5 + 4] += 8;
            if (objectSlots[i * 5 + 4] >= 200) {
                objectSlots[i * 5 + 4] = 200;
                objectSlots[i * 5] = (short) (512 + (objectSlots[i * 5
                        + 0] & 255));
                objectSlots[i * 5 + 1] &= 65280;
                objectSlots[i * 5 + 2] = 256;
            }
        }
    }

    public void updateObject1302(int i) {
        // This also applies on the call that destroys the sprite.
        objectSlots[i * 5 + 3] -= 3;
        if ((objectSlots[i * 5 + 0] & 255) == 0) {
            objectSlots[i * 5] = 0;
            spawnEffect(6, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 6, 0);
            addScore(50);
        } else if (objectSlots[i * 5 + 0] >> 8 == 2) {
            // Kind 2 cycles frames 0–2 and moves a further 3 px on frame 0, averaging 4 px per
            // call.
            objectSlots[i * 5 + 2]++;
            if ((objectSlots[i * 5 + 2] & 255) == 3) {
                objectSlots[i * 5 + 2] &= 65280;
            }
            if ((objectSlots[i * 5 + 2] & 255) == 0) {
                objectSlots[i * 5 + 3] -= 3;
            }
        }
    }

    public void updateObject1303(int i) {
        if ((objectSlots[i * 5 + 0] & 255) == 0) {
            objectSlots[i * 5] = 0;
            spawnEffect(6, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 6, 0);
            addScore(50);
        } else {
            objectSlots[i * 5 + 2] ^= 1;
            objectSlots[i * 5 + 3] -= 3;
            // Direction 9 climbs 4 px per call. Others sink and switch to 9 (2304 is direction 9,
            // timer 0) once x is below 7016 with playerPosY below 168. Nothing here switches back.
            if (objectSlots[i * 5 + 1] >> 8 == 9) {
                objectSlots[i * 5 + 4] -= 4;
            } else {
                objectSlots[i * 5 + 4] += 4;
                if (objectSlots[i * 5 + 3] < 7016 && playerPosY < 168) {
                    objectSlots[i * 5 + 1] = 2304;
                }
            }
        }
    }

    public void updateObject1304(int i) {
        if (bossCounter > 0) {
            // During the fight, sprite 0's health byte is reset to hitPointTable[phaseNumber][4]. When it
            // differed, parts 0 and 1 are pushed to x 7080, 4 px right of rest at 7076. Sprite 3's
            // timer at 200 or more, the charge range in updateObject1306, leaves x untouched.
            if ((objectSlots[0] & 255) != hitPointTable[phaseNumber][4]) {
                objectSlots[0] = (short) ((objectSlots[0] >> 8 << 8)
                        + (hitPointTable[phaseNumber][4]));
                if ((objectSlots[16] & 255) < 200) {
                    objectSlots[3] = 7080;
                    objectSlots[8] = 7080;
                }
            } else if ((objectSlots[16] & 255) < 200) {
                objectSlots[3] = 7076;
                objectSlots[8] = 7076;
            }
        }
    }

    public void updateObject2001(int i) {
        int i1 = 0;
        int i2 = 0;
        if ((objectSlots[i * 5 + 0] & 255) == 0) {
            objectSlots[i * 5] = 0;
            if (stageNumber == 2) {
                i2 = spawnEffect(56, objectSlots[i * 5 + 3],
                        objectSlots[i * 5 + 4], 6, 0);
                // The debris slot copies objectUpperLevel[i] into effectUpperLevel.
                if (i2 != -1) {
                    if (objectUpperLevel[i]) {
                        effectUpperLevel[i2] = true;
                    } else {
                        effectUpperLevel[i2] = false;
                    }
                }
            } else {
                spawnEffect(68, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4],
                        6, 0);
            }
            addScore(60);
        } else {
            // Even timer values advance the frame and odd ones repeat it, so the walk cycle steps
            // every second call and wraps at 4.
            if ((objectSlots[i * 5 + 1] & 255) % 2 == 0) {
                i1 = ((objectSlots[i * 5 + 2] & 255) + 1) % 4;
            } else {
                i1 = (objectSlots[i * 5 + 2] & 255) % 4;
            }
            int i3 = directionSector(objectSlots[i * 5 + 3],
                    objectSlots[i * 5 + 4], playerPosX, playerPosY);
            // The old heading is kept while playerDead is set, while a kind-1 sprite is blocked, or while
            // playerState and objectUpperLevel[i] disagree. Otherwise the sprite turns toward the
            // player.
            i2 = (playerDead) || (playerCountdown != 0 && objectSlots[i * 5 + 0] >> 8 == 1)
                    || (playerState == 1 && (!objectUpperLevel[i]))
                    || (playerState == 0 && (objectUpperLevel[i]))
                    ? objectSlots[i * 5 + 1] >> 8 : wrapAngle(i3);
            objectSlots[i * 5 + 1] = (short) ((i2 << 8) + (objectSlots[i * 5
                    + 1] & 255));
            // The row depends on heading: up 0, up-diagonals 4, horizontal 8, down-diagonals 12,
            // anything else 16. The animation set is kind - 1, and i1 adds frame 0–3.
            if (i2 == 0 || i2 == 12) {
                objectSlots[i * 5 + 2] = (short) (((objectSlots[i * 5 + 0] >> 8) - 1
                        << 8) + 8 + i1);
            } else if (i2 == 3 || i2 == 9) {
                objectSlots[i * 5 + 2] = (short) (((objectSlots[i * 5 + 0] >> 8) - 1
                        << 8) + 4 + i1);
            } else if (i2 == 21 || i2 == 15) {
                objectSlots[i * 5 + 2] = (short) (((objectSlots[i * 5 + 0] >> 8) - 1
                        << 8) + 12 + i1);
            } else if (i2 == 6) {
                objectSlots[i * 5 + 2] = (short) (((objectSlots[i * 5 + 0] >> 8) - 1
                        << 8) + i1);
            } else {
                objectSlots[i * 5 + 2] = (short) (((objectSlots[i * 5 + 0] >> 8) - 1
                        << 8) + 16 + i1);
            }
            // 6400 is 80 squared. A kind-2 sprite within 80 px stops, drops to frame 0 of its row,
            // and fires once its timer reaches difficultyParams[difficultyLevel][9].
            if (objectSlots[i * 5 + 0] >> 8 == 2 && !playerDead &&
                    (playerPosX - objectSlots[i * 5 + 3])
                            * (playerPosX - objectSlots[i * 5 + 3])
                            + (playerPosY - objectSlots[i * 5 + 4])
                            * (playerPosY - objectSlots[i * 5 + 4]) <= 6400) {
                objectSlots[i * 5 + 2] &= 65532;
                if ((objectSlots[i * 5 + 1] & 255) >= difficultyParams[difficultyLevel][9]) {
                    boolean type = false;
                    // Headings 6–18 face left, which mirrors the x offset of the shot origin.
                    if (i2 >= 6 && i2 <= 18) {
                        type = true;
                    }
                    i2 = addEnemyBullet(stageNumber == 2 ? 2 : 111,
                            objectSlots[i * 5 + 3]
                                    + (type ? 1 : -1)
                                    * objectAnchors[(objectAnims[objectSlots[i * 5
                                    + 2] >> 8][objectSlots[i * 5 + 2] & 255] * 2) + 0],
                            objectSlots[i * 5 + 4]
                                    + objectAnchors[(objectAnims[objectSlots[i * 5
                                    + 2] >> 8][objectSlots[i * 5 + 2] & 255] * 2) + 1],
                            i3, stageNumber == 2 ? 1 : 0, (byte) -128);
                    // The shot takes over this sprite's objectUpperLevel flag as its enemyBulletUpperLevel flag;
                    // -1 means no slot was returned.
                    if (i2 != -1 && stageNumber == 2) {
                        if (objectUpperLevel[i]) {
                            enemyBulletUpperLevel[i2] = true;
                        } else {
                            enemyBulletUpperLevel[i2] = false;
                        }
                    }
                    objectSlots[i * 5 + 1] &= 65280;
                }
            } else if (isPassable(i, objectSlots[i * 5 + 3] + cosine(i2)
                    * 3 / 1000, objectSlots[i * 5 + 4] - 3
                    * sine(i2) / 1000, i2)) {
                objectSlots[i * 5 + 3] += cosine(i2) * 3 / 1000;
                objectSlots[i * 5 + 4] -= sine(i2) * 3 / 1000;
            } else if (getTileAttribute(objectSlots[i * 5 + 3],
                    objectSlots[i * 5 + 4]) == 2) {
                // When blocked on a tile with attribute 2, the health byte is cleared, so the
                // sprite is destroyed on its next call.
                objectSlots[i * 5] &= 65280;
            }
            if ((objectSlots[i * 5 + 1] & 255) >= 100) {
                objectSlots[i * 5 + 1] &= 65280;
            }
        }
    }

    public void updateObject2003(int i) {
        int i1 = 0;
        int i2;
        if ((objectSlots[i * 5 + 0] & 255) == 0) {
            objectSlots[i * 5] = 0;
            spawnEffect(17, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 6, 1);
            sceneryLayers[0][i * 3] = -1;
            // This runs after this sprite's word was zeroed above, so the last of sprites 0–4 to
            // fall starts the defeat sequence.
            if (objectSlots[0] == 0 && objectSlots[5] == 0
                    && objectSlots[10] == 0
                    && objectSlots[15] == 0
                    && objectSlots[20] == 0) {
                bossCounter = -1;
                setSoftKeys(2, -1);
            }
            addScore(1000);
        } else if ((objectSlots[i * 5 + 2] & 255) == 0) {
            objectSlots[i * 5 + 1] &= 65280;
        } else {
            if (i == 1) {
                i1 = directionSector(objectSlots[i * 5 + 3], objectSlots[i * 5 + 4],
                        playerPosX, playerPosY);
                i2 = wrapAngle(i1);
            } else if (i == 0 || i == 3) {
                if ((objectSlots[i * 5 + 1] & 255) == 1) {
                    if (i == 0) {
                        // Timer 1 turns part 0 by 6 of 24 steps and part 3 by 18, before the fan
                        // logic below.
                        i2 = ((objectSlots[i * 5 + 1] >> 8) + 6) % 24;
                    } else {
                        i2 = ((objectSlots[i * 5 + 1] >> 8) + 18) % 24;
                    }
                } else {
                    i2 = objectSlots[i * 5 + 1] >> 8;
                }
                // difficultyParams[difficultyLevel][10] is the firing period and must be non-zero, or these
                // modulo operations throw. Example with period 5: timer 10 gives k = 2, so part 0
                // fires at i2 - 1 and part 3 at i2 + 1. When the timer is a multiple of 15, the
                // heading first turns 3 steps, back for part 0 and forward for part 3.
                if ((objectSlots[i * 5 + 1] & 255) % difficultyParams[difficultyLevel][10] == 0) {
                    if ((objectSlots[i * 5 + 1] & 255) % ((difficultyParams[difficultyLevel][10])
                            * 3) == 0) {
                        i2 = i == 0 ? (i2 + 21) % 24 : (i2 + 3) % 24;
                    }
                    i1 = i == 0 ? (i2 - ((objectSlots[i * 5 + 1] & 255)
                            / difficultyParams[difficultyLevel][10] % 3) + 24
                            + 1) % 24 : (i2 + ((objectSlots[i * 5 + 1] & 255)
                            / difficultyParams[difficultyLevel][10] % 3) + 23) % 24;
                }
            } else {
                i2 = objectSlots[i * 5 + 1] >> 8;
                int i3 = objectSlots[i * 5 + 1] & 255;
                if (i3 % difficultyParams[difficultyLevel][10] == 0) {
                    i3 /= difficultyParams[difficultyLevel][10];
                    // With k = timer / period, k % 8 from 0 to 7 gives offsets -1, 0, +1, +2, +1,
                    // 0, -1, -2 (of 24 steps), so shots sweep to each side of the heading.
                    if (i3 % 8 == 1 || i3 % 8 == 5) {
                        i1 = i2;
                    } else if (i3 % 8 == 3) {
                        i1 = (i2 + 2) % 24;
                    } else if (i3 % 8 == 7) {
                        i1 = (i2 + 22) % 24;
                    } else if (i3 % 8 == 2 || i3 % 8 == 4) {
                        i1 = (i2 + 1) % 24;
                    } else {
                        i1 = (i2 + 23) % 24;
                    }
                }
            }
            // Headings use 24 steps; 6 is straight up because y is reduced by sine. The values
            // 513–517 all keep animation set 2 with a non-zero frame.
            if (i2 == 0 || i2 == 12) {
                objectSlots[i * 5 + 2] = (short) 515;
            } else if (i2 == 3 || i2 == 9) {
                objectSlots[i * 5 + 2] = (short) 514;
            } else if (i2 == 21 || i2 == 15) {
                objectSlots[i * 5 + 2] = (short) 516;
            } else if (i2 == 6) {
                objectSlots[i * 5 + 2] = (short) 513;
            } else {
                objectSlots[i * 5 + 2] = (short) 517;
            }
            objectSlots[i * 5 + 1] = (short) ((i2 << 8)
                    + (objectSlots[i * 5 + 1] & 255));
            if ((objectSlots[i * 5 + 1] & 255) % difficultyParams[difficultyLevel][10] == 0) {
                boolean facingLeft = false;
                if (i2 >= 6 && i2 <= 18) {
                    facingLeft = true;
                }
                int bulletSlot = addEnemyBullet(2, objectSlots[i * 5 + 3]
                                + (facingLeft ? 1 : -1)
                                * objectAnchors[(objectAnims[objectSlots[i * 5
                                + 2] >> 8][objectSlots[i * 5 + 2] & 255] * 2) + 0],
                        objectSlots[i * 5 + 4]
                                + objectAnchors[(objectAnims[objectSlots[i * 5
                                + 2] >> 8][objectSlots[i * 5 + 2] & 255] * 2) + 1],
                        i1, 1, (byte) -128);
                if (bulletSlot != -1) {
                    if (objectUpperLevel[i]) {
                        enemyBulletUpperLevel[bulletSlot] = true;
                    } else {
                        enemyBulletUpperLevel[bulletSlot] = false;
                    }
                }
            }
        }
    }

    public boolean updateObject2031(int idx) {
        if ((objectSlots[idx * 5 + 0] & 255) != 0
                && (objectSlots[40] != 0 || stageNumber != 2 && (stageNumber != 5 || objectSlots[idx * 5 + 2] >= 256))) {
            if (idx != 8 && objectSlots[idx * 5 + 2] >> 8 != 1) {
                if (stageNumber == 5 && (objectSlots[41] & 255) == 55) {
                    // The timer byte starts at idx * 4, which staggers the segments: segment 6
                    // starts at 24, segment 7 at 28.
                    objectSlots[idx * 5 + 1] = (short) ((wrapAngle(nextRandomLimit(24)) << 8) + idx * 4);
                    int dir = objectSlots[idx * 5 + 1] >> 8;
                    if (dir != 0 && dir != 12) {
                        if (dir != 3 && dir != 9) {
                            if (dir != 21 && dir != 15) {
                                if (dir == 6) {
                                    objectSlots[idx * 5 + 2] = 256;
                                } else {
                                    objectSlots[idx * 5 + 2] = 264;
                                }
                            } else {
                                objectSlots[idx * 5 + 2] = 262;
                            }
                        } else {
                            objectSlots[idx * 5 + 2] = 258;
                        }
                    } else {
                        objectSlots[idx * 5 + 2] = 260;
                    }
                    return true;
                }
                // body segments move along and copy the segment behind them
                if ((objectSlots[41] & 255) + idx * 4 >= 52
                        && (objectSlots[idx * 5 + 3] != objectSlots[(idx + 1) * 5 + 3]
                        || objectSlots[idx * 5 + 4] != objectSlots[(idx + 1) * 5 + 4])) {
                    isPassable(idx, objectSlots[idx * 5 + 3] + cosine(objectSlots[41] >> 8) * 6 / 1000,
                            objectSlots[idx * 5 + 4] - 6 * sine(objectSlots[41] >> 8) / 1000, objectSlots[41] >> 8);
                    objectSlots[idx * 5 + 3] += cosine(objectSlots[41] >> 8) * 6 / 1000;
                    objectSlots[idx * 5 + 4] -= sine(objectSlots[41] >> 8) * 6 / 1000;
                }
                // The direction and sprite are copied from segment idx + 1 after moving, so the
                // body lags its leader by one call.
                objectSlots[idx * 5 + 1] = objectSlots[(idx + 1) * 5 + 1];
                objectSlots[idx * 5 + 2] = objectSlots[(idx + 1) * 5 + 2];
                return true;
            }
            int dir = objectSlots[idx * 5 + 1] >> 8;
            if ((objectSlots[idx * 5 + 1] & 255) < 15) {
                int target = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY);
                if (target != dir) {
                    if (compareDirection(dir, target) == 1) {
                        // Directions are 24 sectors. Adding 23 instead of subtracting 1 keeps the
                        // result from going negative: 0 becomes 23.
                        dir = (dir + 1) % 24;
                    } else {
                        dir = (dir + 23) % 24;
                    }
                    // Writing dir << 8 plus the old low byte changes the direction and keeps the
                    // timer.
                    objectSlots[idx * 5 + 1] = (short) ((dir << 8) + (objectSlots[idx * 5 + 1] & 255));
                }
                byte facing = wrapAngle(dir);
                if (facing != 0 && facing != 12) {
                    if (facing != 3 && facing != 9) {
                        if (facing != 21 && facing != 15) {
                            if (facing == 6) {
                                // The mask 65280 keeps the sprite set in the high byte and
                                // replaces only the frame.
                                objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 0);
                            } else {
                                objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 8);
                            }
                        } else {
                            objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 6);
                        }
                    } else {
                        objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 2);
                    }
                } else {
                    objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 4);
                }
                // difficultyParams[difficultyLevel][11] sets the firing interval in timer ticks and must be
                // nonzero, or the % throws ArithmeticException.
                if (stageNumber == 2 && (objectSlots[idx * 5 + 1] & 255) % difficultyParams[difficultyLevel][11] == 0) {
                    int bullet = addEnemyBullet(2,
                            objectSlots[idx * 5 + 3]
                            + (facing > 6 && facing < 18 ? 1 : -1)
                            * extraObjectAnchors[extraObjectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 255] * 2 + 0],
                            objectSlots[idx * 5 + 4]
                            + extraObjectAnchors[extraObjectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 255] * 2 + 1],
                            dir, 1, (byte) -128);
                    // A -1 result is skipped so enemyBulletUpperLevel is never indexed with it.
                    if (bullet != -1) {
                        if (objectUpperLevel[idx]) {
                            enemyBulletUpperLevel[bullet] = true;
                        } else {
                            enemyBulletUpperLevel[bullet] = false;
                        }
                    }
                }
            } else if ((objectSlots[idx * 5 + 1] & 255) >= 50) {
                if ((objectSlots[idx * 5 + 1] & 255) >= 65) {
                    // Clearing the low byte restarts the timer at 0 and keeps the direction.
                    objectSlots[idx * 5 + 1] &= 65280;
                    if (stageNumber == 5) {
                        int target = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY);
                        addEnemyBullet(111, objectSlots[idx * 5 + 3] + (target > 6 && target < 18 ? 1 : -1)
                                * extraObjectAnchors[extraObjectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 255] * 2 + 0],
                                objectSlots[idx * 5 + 4]
                                + extraObjectAnchors[extraObjectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 255] * 2 + 1],
                                target, 0, (byte) -128);
                    }
                }
            } else if ((objectSlots[idx * 5 + 1] & 255) > 20) {
                if (isPassable(idx, objectSlots[idx * 5 + 3] + cosine(dir) * 6 / 1000,
                        objectSlots[idx * 5 + 4] - 6 * sine(dir) / 1000, dir)) {
                    objectSlots[idx * 5 + 3] += cosine(dir) * 6 / 1000;
                    objectSlots[idx * 5 + 4] -= sine(dir) * 6 / 1000;
                    if (stageNumber == 2 && !objectUpperLevel[idx]
                            && (objectSlots[idx * 5 + 3] <= 400 || objectSlots[idx * 5 + 3] >= 496)
                            && objectSlots[idx * 5 + 4] >= 432 && objectSlots[idx * 5 + 4] <= 528) {
                        objectSlots[idx * 5] = 0;
                    }
                } else if (getTileAttribute(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4]) == 2) {
                    // Only the health byte is cleared; the state byte stays.
                    objectSlots[idx * 5] &= 65280;
                }
                // Toggling bit 0 alternates between two neighbouring frames on each moving tick.
                objectSlots[idx * 5 + 2] ^= 1;
            }
            // Fires once entities 5, 6 and 7 have a zero first field and entity 8 is in sprite set
            // 0. For boss type 5, adding 256 moves entity 8 into sprite set 1, so this happens
            // once; for other types it repeats every call.
            if (objectSlots[35] == 0 && objectSlots[30] == 0 && objectSlots[25] == 0 && objectSlots[42] >> 8 == 0) {
                for (int i2 = 7; i2 > 4; i2--) {
                    addObject(31, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1, objectSlots[idx * 5 + 1] >> 8, i2);
                }
                if (stageNumber == 5) {
                    objectSlots[42] += 256;
                }
            }
        } else {
            // Score is given only when health reached zero, not when the branch was entered
            // through the boss-type checks.
            if ((objectSlots[idx * 5 + 0] & 255) == 0) {
                addScore(500);
            }
            for (int seg = 5; seg < 9; seg++) {
                if (stageNumber == 2) {
                    int effect = spawnEffect(56, objectSlots[seg * 5 + 3], objectSlots[seg * 5 + 4], 6, 0);
                    if (effect != -1) {
                        if (objectUpperLevel[seg]) {
                            effectUpperLevel[effect] = true;
                        } else {
                            effectUpperLevel[effect] = false;
                        }
                    }
                } else {
                    // 7936 is state 31 with health 0. Segments in sprite set 1 or above are kept
                    // unless they are in exactly that state.
                    if (objectSlots[seg * 5 + 2] >= 256 && objectSlots[seg * 5] != 7936) {
                        continue;
                    }
                    spawnEffect(68, objectSlots[seg * 5 + 3], objectSlots[seg * 5 + 4], 6, 0);
                }
                objectSlots[seg * 5] = 0;
            }
        }
        return false;
    }

    public boolean updateObject2102(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            if (bossCounter == 0) {
                objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 7);
                for (int d2 = 0; d2 < idx; d2++) {
                    // Health bytes of entities 0 to idx-1 are zeroed and their states kept.
                    objectSlots[d2 * 5] &= 65280;
                }
                // -1 marks the death sequence as started. Each later call lowers it by one, so
                // stop(7) runs on the 80th call after this one, when the count reaches -81.
                bossCounter = -1;
                addScore(8000);
            } else {
                bossCounter--;
                if (bossCounter < -80) {
                    changeMode(7);
                    return true;
                }
                if (bossCounter % 3 == 0) {
                    spawnEffect(5, objectSlots[(idx * 5) + 3] - 40 + nextRandomLimit(80), objectSlots[(idx * 5) + 4] - 40 + nextRandomLimit(80), 6, 0);
                }
            }
        } else {
            objectSlots[(idx * 5) + 2]++;
            // Frames cycle 0 to 6. The increment cannot carry into the sprite set because the
            // frame never passes 7.
            if ((objectSlots[(idx * 5) + 2] & 255) > 6) {
                objectSlots[(idx * 5) + 2] &= 65280;
            }
            if ((objectSlots[(idx * 5) + 1] & 255) < 30) {
                if (playerCountdown == 0) {
                    int dir = directionSector(objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], playerPosX, playerPosY);
                    // Moves the core and every lower-index entity by the same step, so they keep
                    // their offsets from it.
                    for (int d4 = 0; d4 < idx + 1; d4++) {
                        objectSlots[(d4 * 5) + 3] += cosine(dir) * 4 / 1000;
                        objectSlots[(d4 * 5) + 4] -= sine(dir) * 4 / 1000;
                    }
                }
            } else if ((objectSlots[(idx * 5) + 1] & 255) == 100) {
                objectSlots[(idx * 5) + 1] &= 65280;
            }
        }
        return false;
    }

    public void updateObject2103(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            if ((objectSlots[(idx * 5) + 2] & 255) != 5) {
                objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 5);
                spawnEffect(17, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4] + 56, 6, 1);
                if ((objectSlots[40] & 255) != 0) {
                    addScore(1500);
                }
            }
            objectSlots[(idx * 5) + 1] &= 65280;
        } else if ((objectSlots[41] & 255) < 30 || (objectSlots[41] & 255) > 77) {
            objectSlots[(idx * 5) + 1] &= 65280;
        } else if ((objectSlots[41] & 255) % 2 == 0) {
            objectSlots[(idx * 5) + 1] = (short) (objectSlots[(idx * 5) + 1] + 256);
            // 6144 is direction 24 in the high byte, one past the last of the 24 sectors.
            if (objectSlots[(idx * 5) + 1] > 6144) {
                objectSlots[(idx * 5) + 1] = (short) (objectSlots[(idx * 5) + 1] % 255);
            }
            byte dir = wrapAngle(objectSlots[(idx * 5) + 1] >> 8);
            switch (dir) {
                case 0:
                case 12:
                    objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 2);
                    break;
                case 3:
                case 9:
                    objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 1);
                    break;
                case 6:
                    objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] & 65280);
                    break;
                case 15:
                case 21:
                    objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 3);
                    break;
                case 18:
                    objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 4);
                    break;
            }
            // difficultyParams[difficultyLevel][15] must be nonzero. A bullet comes on every direction step that
            // is not a multiple of it.
            if ((objectSlots[(idx * 5) + 1] >> 8) % difficultyParams[difficultyLevel][15] != 0) {
                addEnemyBullet(2, objectSlots[(idx * 5) + 3] + ((dir > 6 && dir < 18) ? 1 : -1) * objectAnchors[objectAnims[(objectSlots[(idx * 5) + 2] >> 8)][objectSlots[(idx * 5) + 2] & 255] * 2 + 0],
                    objectSlots[(idx * 5) + 4] + objectAnchors[objectAnims[(objectSlots[(idx * 5) + 2] >> 8)][objectSlots[(idx * 5) + 2] & 255] * 2 + 1],
                    objectSlots[(idx * 5) + 1] >> 8,
                    1,
                    (byte) -128);
            }
        }
    }

    public void updateObject2104(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            if ((objectSlots[(idx * 5) + 2] & 255) != 6) {
                objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 6);
                spawnEffect(17, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], 6, 1);
                if ((objectSlots[40] & 255) != 0) {
                    addScore(1000);
                }
            }
            objectSlots[(idx * 5) + 1] &= 65280;
            return;
        }

        // Ticks 44 and 48 toggle the frame, and tick 46 fires, only while entity 7 has no health.
        if ((objectSlots[41] & 255) == 89 || (objectSlots[41] & 255) == 93 || (!((objectSlots[35] & 255) != 0) && ((objectSlots[41] & 255) == 44 || (objectSlots[41] & 255) == 48))) {
            objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] ^ 1);
        } else if ((objectSlots[41] & 255) == 91 || (!((objectSlots[35] & 255) != 0) && (objectSlots[41] & 255) == 46)) {
            addEnemyBullet(2, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], directionSector(objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], playerPosX, playerPosY), 1, (byte) -128);
        } else if ((objectSlots[41] & 255) == 99) {
            objectSlots[(idx * 5) + 1] &= 65280;
        }
        if ((objectSlots[41] & 255) < 30) {
            // Adding 2 and wrapping past 5 by subtracting 6 keeps the frame's parity: 4 goes to 0
            // and 5 goes to 1, so the ^1 toggle above still holds.
            objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] + 2);
            if ((objectSlots[(idx * 5) + 2] & 255) > 5) {
                objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] - 6);
            }
        }
    }

    public void updateObject3001(int idx) {
        objectSlots[(idx * 5) + 3] = (short) (objectSlots[(idx * 5) + 3] + (cosine(objectSlots[(idx * 5) + 1] >> 8) * 6 / 1000));
        // In these x bands y moves by half the x step, so the entity follows a slope. The later
        // bands use the opposite sign.
        if ((objectSlots[(idx * 5) + 3] > 280 && objectSlots[(idx * 5) + 3] < 344) || (objectSlots[(idx * 5) + 3] > 664 && objectSlots[(idx * 5) + 3] < 728)) {
            objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] - (3 * cosine(objectSlots[(idx * 5) + 1] >> 8) / 1000));
        } else if ((objectSlots[(idx * 5) + 3] > 1052 && objectSlots[(idx * 5) + 3] < 1112) || (objectSlots[(idx * 5) + 3] > 1152 && objectSlots[(idx * 5) + 3] < 1212)) {
            objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] + (3 * cosine(objectSlots[(idx * 5) + 1] >> 8) / 1000));
        } else if (!isSolid(objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4])) {
            objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] + 10);
            objectSlots[(idx * 5) + 3] = (short) (objectSlots[(idx * 5) + 3] - (cosine(objectSlots[(idx * 5) + 1] >> 8) * 2 / 1000));
        }
        objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] + 1);
        if ((objectSlots[(idx * 5) + 2] & 255) == 3) {
            objectSlots[(idx * 5) + 2] &= 65280;
        }
        if ((objectSlots[(idx * 5) + 1] & 255) == 18 && isSolid(objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4] + 4)) {
            // 512 is state 2. The health byte is kept, and the sprite is set 1, frame 0.
            objectSlots[(idx * 5)] = (short) (512 + (objectSlots[(idx * 5)] & 255));
            objectSlots[(idx * 5) + 1] &= 65280;
            objectSlots[(idx * 5) + 2] = 256;
        }
    }

    public void updateObject3002(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            objectSlots[(idx * 5)] = 0;
            spawnEffect(5, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], 6, 2);
        } else {
            objectSlots[(idx * 5) + 2]++;
            if ((objectSlots[(idx * 5) + 2] & 255) == 4) {
                objectSlots[(idx * 5)] = (short) (768 + (objectSlots[(idx * 5)] & 255));
                objectSlots[(idx * 5) + 1] &= 65280;
                objectSlots[(idx * 5) + 2] = 512;
            }
        }
    }

    public void updateObject3003(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            objectSlots[(idx * 5)] = 0;
            spawnEffect(5, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], 6, 2);
            addScore(300);
        } else {
            if (playerPosY < objectSlots[(idx * 5) + 4] - 48) {
                objectSlots[(idx * 5) + 2] &= 65280;
            } else if (playerPosY < objectSlots[(idx * 5) + 4] - 32) {
                objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 1);
            } else {
                objectSlots[(idx * 5) + 2] = (short) ((objectSlots[(idx * 5) + 2] & 65280) + 2);
            }
            if (playerPosX > objectSlots[(idx * 5) + 3]) {
                // Direction values 0 to 5 and 13 to 17 count as one half. Toward the hero this
                // picks 3 or 21 on the right and 15 or 9 on the left.
                if ((objectSlots[(idx * 5) + 1] >> 8) % 12 < 6 && objectSlots[(idx * 5) + 1] >> 8 != 12) {
                    objectSlots[(idx * 5) + 1] = (short) (768 + (objectSlots[(idx * 5) + 1] & 255));
                } else {
                    objectSlots[(idx * 5) + 1] = (short) (5376 + (objectSlots[(idx * 5) + 1] & 255));
                }
            } else if ((objectSlots[(idx * 5) + 1] >> 8) % 12 < 6 && objectSlots[(idx * 5) + 1] >> 8 != 12) {
                objectSlots[(idx * 5) + 1] = (short) (3840 + (objectSlots[(idx * 5) + 1] & 255));
            } else {
                objectSlots[(idx * 5) + 1] = (short) (2304 + (objectSlots[(idx * 5) + 1] & 255));
            }
            // Fires at half of difficultyParams[difficultyLevel][16]. Integer division makes 15 fire at tick 7.
            if ((objectSlots[(idx * 5) + 1] & 255) == difficultyParams[difficultyLevel][16] / 2) {
                addEnemyBullet(2, objectSlots[(idx * 5) + 3] + ((cosine(objectSlots[(idx * 5) + 1] >> 8) < 0) ? 1 : -1) * objectAnchors[objectAnims[(objectSlots[(idx * 5) + 2] >> 8)][objectSlots[(idx * 5) + 2] & 255] * 2 + 0], objectSlots[(idx * 5) + 4] + objectAnchors[objectAnims[(objectSlots[(idx * 5) + 2] >> 8)][objectSlots[(idx * 5) + 2] & 255] * 2 + 1], directionSector(objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4] - 32, playerPosX, playerPosY), 1, (byte) -128);
            } else if ((objectSlots[(idx * 5) + 1] & 255) == difficultyParams[difficultyLevel][16]) {
                objectSlots[(idx * 5)] = (short) (1024 + (objectSlots[(idx * 5)] & 255));
                if ((objectSlots[(idx * 5) + 1] >> 8) % 12 < 6) {
                    objectSlots[(idx * 5) + 1] = 20;
                } else {
                    // 3092 is direction 12 with timer 20. The other branch gives direction 0 with
                    // the same timer.
                    objectSlots[(idx * 5) + 1] = 3092;
                }
                objectSlots[(idx * 5) + 2] = 768;
            }
        }
    }

    public void updateObject3004(int idx) {
        if ((objectSlots[(idx * 5)] & 255) == 0) {
            objectSlots[(idx * 5)] = 0;
            spawnEffect(5, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4] - 12, 6, 2);
        } else {
            objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] + 1);
            if ((objectSlots[(idx * 5) + 2] & 255) == 4) {
                objectSlots[(idx * 5)] = (short) (256 + (objectSlots[(idx * 5)] & 255));
                objectSlots[(idx * 5) + 2] = 0;
            }
        }
    }

    public void updateObject3005(int idx) {
        if ((objectSlots[(idx * 5)] & 255) != 0 && !bossAwake) {
            objectSlots[(idx * 5) + 2] = (short) (objectSlots[(idx * 5) + 2] + 1);
            // In state 5 it sinks 4 per tick until it is 16 below the hero, then switches to state
            // 7.
            if (objectSlots[(idx * 5) + 4] > playerPosY + 16 && objectSlots[(idx * 5)] >> 8 == 5) {
                objectSlots[(idx * 5)] = (short) (1792 + (objectSlots[(idx * 5)] & 255));
                objectSlots[(idx * 5) + 1] &= 65280;
            } else if (objectSlots[(idx * 5)] >> 8 == 5) {
                objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] + 4);
                if (carrierSlot == -1) {
                    if (playerPosX > objectSlots[(idx * 5) + 3]) {
                        objectSlots[(idx * 5) + 1] = (short) ((objectSlots[(idx * 5) + 1] & 255) + (0 << 8));
                    } else if (playerPosX < objectSlots[(idx * 5) + 3]) {
                        objectSlots[(idx * 5) + 1] = (short) (3072 + (objectSlots[(idx * 5) + 1] & 255));
                    }
                }
            } else {
                objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] - 6);
                // the hero rides on this entity
                if (carrierSlot == idx) {
                    playerPosX = objectSlots[(idx * 5) + 3];
                    // The rider's y offset depends on the hero sprite: 8 for sprite 8463 and 32
                    // otherwise.
                    if (playerAnimState == 8463) {
                        playerPosY = objectSlots[(idx * 5) + 4] + 8;
                    } else {
                        playerPosY = objectSlots[(idx * 5) + 4] + 32;
                    }
                    // Riding above the camera top by more than 8 kills the hero, and the rider
                    // link is cleared so later ticks stop moving the hero.
                    if (objectSlots[(idx * 5) + 4] < cameraY - 8) {
                        beginDying();
                        carrierSlot = (byte) -1;
                    }
                }
            }
            // The 2-unit dead zone stops x from jittering around the hero's x. State 12 always
            // moves.
            if (absolute(playerPosX - objectSlots[(idx * 5) + 3]) > 2 || objectSlots[(idx * 5)] >> 8 == 12) {
                objectSlots[(idx * 5) + 3] = (short) (objectSlots[(idx * 5) + 3] + (cosine(objectSlots[(idx * 5) + 1] >> 8) * 3 / 1000));
            }
            // (timer % 2) * 4 - 2 is -2 on even ticks and 2 on odd ones, so y bobs by 2 each way
            // and nets zero over two ticks.
            objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] - (((objectSlots[(idx * 5) + 1] & 255) % 2) * 4 - 2));
        } else {
            // 1536 is state 6 with health 0, and 1280 is sprite set 5, frame 0.
            objectSlots[(idx * 5)] = 1536;
            objectSlots[(idx * 5) + 1] &= 65280;
            objectSlots[(idx * 5) + 2] = 1280;
            if (carrierSlot == idx) {
                if (playerAnimState == 8463) {
                    playerState = 7;
                } else {
                    playerPosY -= 16;
                }
                // A released rider gets 10 ticks of playerCountdown.
                playerCountdown = 10;
                carrierSlot = (byte) -1;
            }
            if (!bossAwake) {
                addScore(100);
            }
        }
    }

    public void updateObject3006(int idx) {
        objectSlots[(idx * 5) + 4] = (short) (objectSlots[(idx * 5) + 4] + 6);
        // XOR 12 swaps the direction each tick, 0 to 12 and back and 3 to 15 and back, so the
        // facing flips while falling.
        objectSlots[(idx * 5) + 1] = (short) ((objectSlots[(idx * 5) + 1] & 255) + (((objectSlots[(idx * 5) + 1] >> 8) ^ 12) << 8));
        // The timer is not advanced here, so effects follow whatever timer the caller keeps,
        // including 0.
        if ((objectSlots[(idx * 5) + 1] & 255) % 6 == 0) {
            spawnEffect(10, objectSlots[(idx * 5) + 3], objectSlots[(idx * 5) + 4], 6, 2);
        }
    }

    public void updateObject3201(int n) {
        if ((objectSlots[n * 5] & 255) == 0) {
            objectSlots[n * 5] = 768;
            objectSlots[n * 5 + 1] &= 65280;
            objectSlots[n * 5 + 2] = 512;
            addScore(100);
            return;
        }
        objectSlots[n * 5 + 3] = (short) (objectSlots[n * 5 + 3] + cosine(objectSlots[n * 5 + 1] >> 8) * 2 / 1000);
        if ((objectSlots[n * 5 + 1] & 255) < 5) {
            objectSlots[n * 5 + 4] = (short) (objectSlots[n * 5 + 4] - 4);
        } else if ((objectSlots[n * 5 + 1] & 255) == 5) {
            objectSlots[n * 5 + 2]++;
        } else {
            objectSlots[n * 5 + 4] = (short) (objectSlots[n * 5 + 4] + 8);
        }
        int n2;
        if (playerPosX > objectSlots[n * 5 + 3]) {
            n2 = 0;
        } else {
            n2 = 12;
        }
        // On terrain 2 the entity is clamped to 176 below cameraY and lands in state 2, facing the
        // hero (0 right, 12 left).
        if (phaseNumber == 2 && objectSlots[n * 5 + 4] >= 176 + cameraY) {
            objectSlots[n * 5] = (short) ((objectSlots[n * 5] & 255) + 512);
            objectSlots[n * 5 + 1] = (short) (n2 << 8);
            objectSlots[n * 5 + 2] = 256;
            objectSlots[n * 5 + 4] = (short) (176 + cameraY);
        } else if (phaseNumber == 3 && (objectSlots[n * 5 + 1] & 255) > 8 && isSolid(objectSlots[n * 5 + 3], objectSlots[n * 5 + 4])) {
            // Clearing the low 3 bits snaps y down to a multiple of 8: 203 becomes 200.
            objectSlots[n * 5 + 4] &= 65528;
            // Adding 256 raises the state by one and keeps health.
            objectSlots[n * 5] += 256;
            objectSlots[n * 5 + 1] = (short) (n2 << 8);
            objectSlots[n * 5 + 2] = 256;
        }
    }

    public void updateObject3202(int index) {
		// 768 is state 3 with the low byte still zero, and 512 is row 2, frame 0. The direction
		// byte is kept.
		if (((this.objectSlots[index * 5 + 0] & 255) == 0)) {
			this.objectSlots[index * 5 + 0] = 768;
			this.objectSlots[index * 5 + 1] &= 65280;
			this.objectSlots[index * 5 + 2] = 512;
			this.addScore(100);
		} else {
			// Truncating division: when cosine * 4 is under 1000 in size, x does not move.
			this.objectSlots[index * 5 + 3] += (this.cosine((this.objectSlots[index * 5 + 1] >> 8)) * 4) / 1000;
			this.objectSlots[index * 5 + 2]++;
			if ((this.phaseNumber == 3)
					&& (!this.isSolid(this.objectSlots[index * 5 + 3], this.objectSlots[index * 5 + 4])
							|| (this.absolute(this.playerPosX
									- this.objectSlots[index * 5 + 3]) < 4))) {
				// Drops the state by one (high byte) and faces the sprite toward the player: 0 or
				// 12 (3072), half a turn apart.
				this.objectSlots[index * 5] -= 256;
				if (this.playerPosX > this.objectSlots[index * 5 + 3]) {
					this.objectSlots[index * 5 + 1] = (short) 0;
				} else {
					if (this.playerPosX < this.objectSlots[index * 5 + 3]) {
						this.objectSlots[index * 5 + 1] = (short) 3072;
					}
				}
				this.objectSlots[index * 5 + 2] = (short) 0;
			}
		}
	}

	public void updateObject3304(int index) {
		// Frames advance on every fifth timer value. After the last frame of the row, the state
		// rises by one and row 4, frame 0 begins.
		if (((this.objectSlots[index * 5 + 1] & 0xff) % 5) == 0) {
			if ((this.objectSlots[index * 5 + 2] & 255) < this.objectAnims[(this.objectSlots[index * 5 + 2] >> 8)].length
					- 1) {
				this.objectSlots[index * 5 + 2]++;
			} else {
				this.objectSlots[index * 5] += 256;
				this.objectSlots[index * 5 + 2] = (short) 1024;
			}
		}
	}

	public void updateObject3305(int index) {
		if (((this.objectSlots[index * 5 + 0] & 255) == 0)) {
			this.spawnEffect(5, this.objectSlots[index * 5 + 3], this.objectSlots[index * 5 + 4], 6, 0);
			this.objectSlots[index * 5] = (short) 0;
			this.addScore(300);
		} else {
			if ((this.objectSlots[index * 5 + 3] < (this.cameraX + 32))
					|| (this.objectSlots[index * 5 + 4] > ((this.cameraY + 224) - 32))) {
				this.objectSlots[index * 5] += 256;
				this.objectSlots[index * 5 + 2] = (short) 1280;
			} else {
				int angle = this.directionSector(this.objectSlots[index * 5 + 3], this.objectSlots[index * 5 + 4],
						this.playerPosX, this.playerPosY);
				int direction = this.wrapAngle(angle);
				// Directions lie on a 24-step wheel. The aim picks the row-4 frame: 6 gives 0, 3
				// or 9 gives 1, 0 or 12 gives 2, 15 or 21 gives 3, all others 4.
				if ((direction == 0) || (direction == 12)) {
					this.objectSlots[index * 5 + 2] = (short) 1026;
				} else {
					if ((direction == 3) || (direction == 9)) {
						this.objectSlots[index * 5 + 2] = (short) 1025;
					} else {
						if ((direction == 21) || (direction == 15)) {
							this.objectSlots[index * 5 + 2] = (short) 1027;
						} else {
							if (direction == 6) {
								this.objectSlots[index * 5 + 2] = (short) 1024;
							} else {
								this.objectSlots[index * 5 + 2] = (short) 1028;
							}
						}
					}
				}

				this.objectSlots[index * 5 + 1] = ((short) ((direction << 8) + (this.objectSlots[index * 5
						+ 1] & 255)));
				// Fires when the timer byte equals the level value and then clears it, so that
				// value sets the firing interval.
				if ((this.objectSlots[index * 5 + 1] & 0xff) == this.difficultyParams[this.difficultyLevel][20]) {
					byte sign;
					// Directions 0..6 and 18..23 mirror the muzzle offset in x.
					if ((direction <= 6) || (direction >= 18)) {
						sign = -1;
					} else {
						sign = 1;
					}

					// objectAnchors holds x,y pairs, indexed by the frame id that objectAnims gives
					// for the current row and frame.
					byte offsetX = this.objectAnchors[(this.objectAnims[(this.objectSlots[index
							* 5 + 2] >> 8)][((this.objectSlots[index * 5 + 2]) & 255)] * 2)];
					byte offsetY = this.objectAnchors[(this.objectAnims[(this.objectSlots[index * 5
							+ 2] >> 8)][((this.objectSlots[index * 5 + 2]) & 255)] * 2) + 1];
					this.addEnemyBullet(2,
							this.objectSlots[index * 5 + 3] + ((sign * offsetX) + 0),
							this.objectSlots[index * 5 + 4] + offsetY, angle, 1, (byte) -128);
					this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index * 5 + 1
							]) & 65280));
				}
			}
		}
	}

	public void updateObject3306(int index) {
		if (((this.objectSlots[index * 5 + 1] & 0xff) % 5) == 0) {
			if ((this.objectSlots[index * 5 + 2] & 255) < this.objectAnims[(this.objectSlots[index * 5
					+ 2] >> 8)].length - 1) {
				this.objectSlots[index * 5 + 2]++;
			} else {
				// At the last frame the timer is cleared instead, so the sprite holds that frame.
				this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index * 5 + 1]) & 65280));
			}
		}
	}

	public void updateObject3103(int index) {
		// Flips bit 0 of the frame on every call.
		this.objectSlots[index * 5 + 2] ^= 1;
		// A zero low byte is kept, so the level table never revives a cleared sprite.
		if ((this.objectSlots[index * 5 + 0] & 255) != this.hitPointTable[this.phaseNumber][2]) {
			if ((this.objectSlots[index * 5 + 0] & 255) != 0) {
				this.objectSlots[index * 5] = ((short) (((this.objectSlots[index * 5 + 0
						]) >> 8 << 8) + this.hitPointTable[this.phaseNumber][2]));
			}
		}

		// Alive: timer 0..9 rises 4, 31..39 sinks 4, other values hold, and 100 restarts the
		// timer. A zero low byte sinks 4 per tick until reaching sprite 1's y (word 9).
		if ((this.objectSlots[index * 5 + 0] & 255) != 0) {
			if ((this.objectSlots[index * 5 + 1] & 255) < 10) {
				this.objectSlots[index * 5 + 4] -= 4;
			} else {
				if ((this.objectSlots[index * 5 + 1] & 255) != 100) {
					if (((this.objectSlots[index * 5 + 1] & 255) > 30) && (this.objectSlots[index
							* 5 + 1] & 255) < 40) {
						this.objectSlots[index * 5 + 4] += 4;
					}
				} else {
					this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index * 5
							+ 1]) & 65280));
				}

			}

		} else if (this.objectSlots[index * 5 + 4] < this.objectSlots[9]) {
			this.objectSlots[index * 5 + 4] += 4;
		}
	}

	public void updateObject3101(int index) {
		if ((this.objectSlots[index * 5 + 0] & 255) != this.hitPointTable[this.phaseNumber][index]) {
			if ((this.objectSlots[index * 5 + 0] & 255) != 0) {
				this.objectSlots[index * 5] = ((short) (((this.objectSlots[index * 5
						+ 0]) >> 8 << 8) + this.hitPointTable[this.phaseNumber][index]));
			}
		}

		int relativeY;
		if ((this.objectSlots[index * 5 + 1] & 255) < 22) {
			this.objectSlots[3] += 2;
			this.objectSlots[4] -= 6;
			this.objectSlots[index * 5 + 3] += 2;
			this.objectSlots[index * 5 + 4] -= 6;
			// -1 in sceneryLayers[1][0] marks the entry as not set up, so this initialisation runs
			// once.
			if (this.sceneryLayers[1][0] == -1) {
				this.sceneryLayers[1][0] = 0;
				this.sceneryLayers[1][4] = 0;
				this.sceneryLayers[1][5] = -1;
			}

			this.sceneryLayers[1][1] = this.objectSlots[index * 5 + 3];
			this.sceneryLayers[1][2] = this.objectSlots[index * 5 + 4];
			if (this.sceneryLayers[1][3] < 11) {
				this.sceneryLayers[1][3]++;
			}

		} else {
			if ((this.objectSlots[index * 5 + 3] - this.cameraX < 148)
					&& (this.objectSlots[index * 5 + 3] - this.cameraX > 102)) {
			} else {
				// XOR 12 adds or removes half of the 24-step wheel, turning the sprite around when
				// its x leaves 102..148 past cameraX.
				this.objectSlots[index * 5
						+ 1] = ((short) ((((this.objectSlots[index * 5 + 1]) & 255)
								+ (((this.objectSlots[index
										* 5 + 1]) >> 8 ^ 12) << 8))));
			}

			this.objectSlots[3] += (this.cosine((this.objectSlots[index * 5
					+ 1] >> 8)) * 4) / 1000;
			this.objectSlots[index * 5 + 3] += (this.cosine((this.objectSlots[index
					* 5 + 1] >> 8)) * 4) / 1000;
			// The wrap goes to 22, not 0, so the first 22 ticks of climbing run only once.
			if ((this.objectSlots[index * 5 + 1] & 255) >= 166) {
				this.objectSlots[index
						* 5 + 1] = ((short) (((this.objectSlots[index * 5 + 1
						]) >> 8 << 8) + 22));
			}

			// relativeY is taken before this sprite moves, so sprite 0 can be put back at the same
			// vertical offset afterwards.
			relativeY = this.objectSlots[index * 5 + 4] - this.objectSlots[4];
			// wavePhase stays in 0..23 because the timer wraps from 166 back to 22: 144 ticks, or
			// six full waves.
			int wavePhase = ((this.objectSlots[index * 5 + 1] & 255) - 22) % 24;
			// Adding the difference of consecutive sine samples, not the sine itself, makes the
			// offsets telescope. Before truncation they cancel over 24 ticks, so the bob swings
			// around its start instead of drifting.
			this.objectSlots[index * 5
					+ 4] = ((short) (this.objectSlots[index * 5 + 4]
							+ ((this.sine(wavePhase) - this.sine((wavePhase + 23) % 24)) * 4) / 1000));
			if ((this.objectSlots[index * 5 + 0] & 255) == 0) {
				this.objectSlots[index
						* 5 + 4] = ((short) (this.objectSlots[index * 5 + 4] + 2));
				if ((this.objectSlots[index * 5 + 1] & 255) % 2 == 0) {
					// ((t / 2) % 2 - 1) * 4 alternates the x offset between -4 and 0 on successive
					// even ticks.
					this.spawnEffect(5, this.objectSlots[index
							* 5 + 3]
							+ ((((this.objectSlots[index * 5 + 1] & 0xff) / 2) % 2) - 1) * 4,
							this.objectSlots[index * 5 + 4], 6, 4);
				}

				this.sceneryLayers[1][5] = 1;

			} else {
				// Target for sceneryLayers[1][5]: -1 below 70, 0 for 70..93 and from 142, 1 for
				// 94..141. Each change waits until nextRandomLimit(4) returns 0.
				if ((this.objectSlots[index * 5 + 1] & 255) < 70) {
					if (this.sceneryLayers[1][5] == -1) {
					} else {
						if (this.nextRandomLimit(4) == 0) {
							this.sceneryLayers[1][5] = -1;
						}
					}

				} else {
					if ((this.objectSlots[index * 5 + 1] & 255) >= 94) {
						if ((this.objectSlots[index * 5 + 1] & 255) < 142) {
							if (this.sceneryLayers[1][5] == 1) {
							} else {
								if (this.nextRandomLimit(4) == 0) {
									this.sceneryLayers[1][5] = 1;
								}
							}

						} else {
							if (this.sceneryLayers[1][5] == 0) {
							} else {
								if (this.nextRandomLimit(4) == 0) {
									this.sceneryLayers[1][5] = 0;
								}
							}

						}

					} else {
						if (this.sceneryLayers[1][5] == 0) {
						} else {
							if (this.nextRandomLimit(4) == 0) {
								this.sceneryLayers[1][5] = 0;
							}
						}

					}

				}

			}

			this.objectSlots[4] = ((short) (this.objectSlots[index * 5 + 4]
					- relativeY));
			this.sceneryLayers[1][1] = this.objectSlots[index * 5 + 3];
			this.sceneryLayers[1][2] = this.objectSlots[index * 5 + 4];
		}

	}

	public void updateObject3102(int index) {
		if ((this.objectSlots[index * 5 + 0] & 255) != 0) {
		} else {
			// When this link is cleared, the low bytes of sprites 0 and 1 are cleared too, keeping
			// their high-byte state.
			this.objectSlots[0] = ((short) ((this.objectSlots[0]) & 65280));
			this.objectSlots[5] = ((short) ((this.objectSlots[5]) & 65280));
		}

		this.objectSlots[index * 5 + 3] = this.objectSlots[(index - 1) * 5
				+ 3];
		this.objectSlots[index * 5 + 4] = this.objectSlots[(index - 1) * 5
				+ 4];
		this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index * 5
				+ 1]) & 65280));
		// Once the chain is more than 16 past cameraY + 224, sprites 0..2 are fully cleared, the
		// flags reset and 2000 is scored.
		if ((this.objectSlots[index * 5 + 4] <= (this.cameraY + 224) + 16)) {
		} else {
			this.objectSlots[0] = ((short) 0);
			this.objectSlots[5] = ((short) 0);
			this.objectSlots[10] = ((short) 0);
			this.bossAwake = false;
			this.scrollingUp = true;
			this.addScore(2000);
		}

	}

	public void updateObject3104(int index) {
		// Unlike the other handlers, this overwrites the low byte even when it is zero.
		if ((this.objectSlots[index * 5 + 0] & 255) == this.hitPointTable[this.phaseNumber][1]) {

		} else {
			this.objectSlots[index * 5] = ((short) (((this.objectSlots[index
					* 5 + 0]) >> 8 << 8) + this.hitPointTable[this.phaseNumber][1]));
		}

		if (this.cameraY > 1840) {
			this.objectSlots[index * 5 + 3] += 8;
		} else if (this.cameraY == 1280) {
			// Word 77 is sprite 15's frame word. Its low byte is raised below when sprite 17
			// reaches cameraX + 22.
			if ((this.objectSlots[77] & 0xff) == 0) {
				if (this.objectSlots[3] >= this.cameraX + 126) {
					if (index < 16) {
						if ((index != 0) && (index != 11)) {
							// Indices 1..3 step left together with their mirror, 11 - index
							// (10..8).
							if ((index < 4)
									&& (this.objectSlots[index * 5
											+ 3] == this.objectSlots[(index - 1) * 5
											+ 3])
									&& (this.objectSlots[index * 5 + 3] > this.cameraX
											+ 126)) {
								this.objectSlots[index * 5 + 3] -= 8;
								this.objectSlots[(11 - index) * 5 + 3] -= 8;
							}

						} else {
							// Word 83 is sprite 16's x.
							if ((this.objectSlots[index * 5
									+ 3] == this.objectSlots[83])
									&& (this.objectSlots[index
											* 5 + 3] >= this.cameraX + 126)) {
								this.objectSlots[index * 5 + 3] -= 8;
							}

						}

					} else {
						// Sprites from 16 on line up at sprite 0's x, 208 apart in y from 1288.
						this.objectSlots[index * 5 + 3] = this.objectSlots[3];
						this.objectSlots[index * 5
								+ 4] = ((short) (1288 + ((index - 16) * 208)));
					}

					// Sprites 0..11 stack 16 apart: index 0 at 1304, index 11 at 1480.
					if (index < 12) {
						this.objectSlots[index * 5
								+ 4] = ((short) (1288 + (16 * (index + 1))));
					}

				} else {
					if (this.objectSlots[index * 5 + 3] > this.cameraX + 22) {
						this.objectSlots[index * 5 + 3] -= 8;
					}

					if (((index == 17) && (this.objectSlots[index
							* 5 + 3] == this.cameraX + 22))) {
						// Words 63 and 68 are the x of sprites 12 and 13.
						this.objectSlots[63] += 8;
						this.objectSlots[68] += 8;
						this.objectSlots[77]++;
					}

				}

			} else {
				if ((index != 12) && (index != 13)) {
				} else {
					// Sprites 12 and 13 settle into frames 4..5 right of cameraX + 133 and frames
					// 0..1 otherwise.
					if (this.objectSlots[index * 5 + 3] > this.cameraX + 133) {
						if (((this.objectSlots[index * 5 + 2]) & 255) == 5) {
							this.objectSlots[index
									* 5 + 2]--;
						} else {
							this.objectSlots[index
									* 5 + 2]++;
						}

					} else {
						if (((this.objectSlots[index * 5
								+ 2]) & 255) == 0) {
							this.objectSlots[index
									* 5 + 2]++;
						} else {
							this.objectSlots[index
									* 5 + 2]--;
						}

					}

				}

			}

			// sceneryLayers[0] uses 3 shorts per slot with x at +1. Slots 0 and 10 sit at x + 20, the
			// rest at x + 52 + 16 * (slot % 10), e.g. slot 3 at x + 100.
			if (index == 16) {
				int slot = 0;
				while (slot < 20) {
					if ((slot != 0) && (slot != 10)) {
						if (slot < 10) {
							this.sceneryLayers[0][(slot * 3) + 1] = ((short) (this.objectSlots[index
									* 5 + 3]
									+ (52 + (16 * slot))));
						} else {
							this.sceneryLayers[0][(slot * 3)
									+ 1] = ((short) (this.objectSlots[index * 5 + 3]
											+ (52 + (16
													* (slot - 10)))));
						}

					} else {
						this.sceneryLayers[0][(slot * 3) + 1] = ((short) (this.objectSlots[index
								* 5 + 3] + 20));
					}

					slot++;
				}
			}
		} else {
			if (((index == 4) || (index == 7))) {
				this.objectSlots[index * 5 + 2] = ((short) (this.objectSlots[2]
						^ 1));
			}

			// Reached only for cameraY up to 1840, so cycle is 0..39, and only 24..38 moves
			// anything.
			int cycle = (1840 - this.cameraY) % 40;
			if (cycle >= 24) {
				if (cycle < 39) {
					if ((this.objectSlots[index * 5 + 0] >> 8) == 7) {
						// Which 40-unit half of the 80 period cameraY is in flips the parity, so
						// odd and even indices take turns moving.
						if ((((index + ((1840 - this.cameraY) % 80) / 40)
								% 2) == 1)) {
							this.objectSlots[index * 5 + 4] -= 5;
							// Over cycle 24..38 the step (cycle - 31) * 5 / 2 runs -17, -15, -12
							// ... 12, 15, 17. It is symmetric about 31, so one window gives no net
							// sideways drift.
							this.objectSlots[index * 5 + 3] += ((cycle - 31) * 5) / 2;
							if (index % 2 == 1) {
								int segment = 0;
								while (segment < 4) {
									if (segment != 3) {
										// Chain segments interpolate between their end sprites, in
										// quarters for x and fifths for y.
										this.objectSlots[segment * 5
												+ 3] = ((short) (this.objectSlots[18]
														+ ((((this.objectSlots[(index - 1) * 5
																+ 3]) + 10)
																- this.objectSlots[18]) * (3 - segment)) / 4));
										this.objectSlots[(11 - segment) * 5
												+ 3] += (((cycle - 31) * (5 - segment)) / 2);
									}

									this.objectSlots[segment * 5
											+ 4] = ((short) (this.objectSlots[(index
													- 1) * 5 + 4] + (((this.objectSlots[24]
															- this.objectSlots[(index - 1) * 5
																	+ 4])
															* (segment + 1)) / 5)));
									this.objectSlots[(8 + segment) * 5 + 4] = ((short) (this.objectSlots[39]
											+ (((this.objectSlots[index * 5 + 4]
													- this.objectSlots[39]) * (segment + 1)) / 5)));
									segment++;
								}

							} else {
								int segment = 0;
								while (segment < 4) {
									if (segment != 0) {
										this.objectSlots[(segment - 1) * 5
												+ 3] += (((cycle - 31) * (6 - segment)) / 2);
										this.objectSlots[(8 + segment) * 5
												+ 3] = ((short) (this.objectSlots[43]
														+ ((((this.objectSlots[(index + 1) * 5
																+ 3]) + 10)
																- this.objectSlots[43]) * segment) / 4));
									}

									this.objectSlots[segment * 5
											+ 4] = ((short) (this.objectSlots[index * 5 + 4]
													+ (((this.objectSlots[24]
															- this.objectSlots[index * 5 + 4])
															* (segment + 1)) / 5)));
									this.objectSlots[(8 + segment) * 5 + 4] = ((short) (this.objectSlots[39]
											+ (((this.objectSlots[(index + 1) * 5
													+ 4]
													- this.objectSlots[39]) * (segment + 1)) / 5)));
									segment++;
								}

							}

						}

					} else if ((this.objectSlots[index * 5 + 0] >> 8) < 7 || ((index > 2) && (index < 9))) {
						this.objectSlots[index * 5 + 4] -= 2 + (cycle % 2);
						if ((((1840 - this.cameraY) % 80) != 78)) {
						} else {
							this.objectSlots[index * 5 + 4]--;
						}

						// (cycle - 31) / 2 truncates toward zero, giving -3..3 symmetric about 31,
						// so the net sideways drift is again zero.
						this.objectSlots[index * 5 + 3] += (cycle - 31) / 2;
						if (((index == 14) && (cycle == 24))) {
							if (this.difficultyLevel > 0) {
								this.addEnemyBullet(4,
										this.objectSlots[index * 5 + 3] - 8,
										this.objectSlots[index
												* 5 + 4] - 8, 10, 3, (byte) 1);
							}

							if (this.difficultyLevel > 1) {
								this.addEnemyBullet(4,
										this.objectSlots[index * 5 + 3] - 8,
										this.objectSlots[index * 5 + 4] + 8,
										14, 3, (byte) 1);
							}

						}
					}

				}

			}

		}

		// The timer byte is cleared on every call, so this handler keeps no count between ticks.
		this.objectSlots[index * 5
				+ 1] = ((short) ((this.objectSlots[index * 5 + 1]) & 65280));

	}

	public void updateObject3105(int index) {
		if (((this.objectSlots[index * 5 + 2] & 255) != 0)) {
			if ((this.objectSlots[index * 5 + 0] & 255) == 0) {
				// The wipe runs only while sprite 0 is still set, and it clears sprite 0 itself.
				// So the slot clear and the timer reset happen once, starting the count that the >
				// 30 check tests.
				if (this.objectSlots[0] != 0) {
					int slot = 0;
					while (slot < 18) {
						if ((slot != 14) && (slot != 15)) {
							this.objectSlots[slot * 5] = ((short) 0);
						}

						slot++;
					}

					this.objectSlots[index * 5
							+ 1] = ((short) ((this.objectSlots[index * 5 + 1]) & 65280));
				}

				this.spawnEffect(5, this.objectSlots[index * 5
						+ 3], this.objectSlots[index * 5 + 4]
								+ ((this.nextRandomLimit(11) - 5) * 8),
						12, 4);
				if ((this.objectSlots[index * 5 + 1] & 255) > 30) {
					this.objectSlots[index * 5] = ((short) 0);
					// Word 70 is word 0 of sprite 14, which the wipe above skipped.
					this.objectSlots[70] = ((short) 0);
					this.addScore(2500);
				}

			} else {
				if (this.objectSlots[index * 5
						+ 3] == (this.cameraX + 30)) {
					if ((this.objectSlots[index * 5 + 1] & 255) > 10) {
						if (this.objectSlots[index * 5
								+ 1] >> 8 < 12) {
							// At the left stop the pattern switches group: from below 12 it picks
							// 12..14, otherwise 10..11. The 4px nudge moves x off the stop, so the
							// next tick takes the movement branch.
							this.objectSlots[index * 5
									+ 1] = ((short) ((((12
											+ this.nextRandomLimit(3)) << 8)
											+ (this.objectSlots[index * 5
													+ 1] & 255))));
						} else {
							this.objectSlots[index * 5
									+ 1] = ((short) ((((10
											+ this.nextRandomLimit(2)) << 8)
											+ (this.objectSlots[index * 5 + 1]
													& 255))));
						}

						this.objectSlots[index * 5 + 3] += 4;
					}

				} else {
					int distance;
					int step = 0;
					int pattern = this.objectSlots[index
							* 5 + 1] >> 8;
					if (pattern == 10) {
						// distance is a target minus (timer - 12). Pattern 10 targets 12, pattern
						// 11 targets 8, pattern 13 folds 24 into a short back-and-forth, and the
						// others target 20.
						distance = 12 - ((this.objectSlots[index * 5 + 1] & 255)
								- 12);
					} else {
						if (pattern == 11) {
							distance = 8 - ((this.objectSlots[index * 5 + 1] & 255)
									- 12);
						} else {
							if (pattern == 13) {
								step = 24 - ((this.objectSlots[index * 5 + 1] & 255)
										- 12);
								if (step > 1) {
									distance = step - 4;
								} else {
									if (step > -2) {
										distance = step * -1;
									} else {
										distance = step + 4;
									}

								}

							} else {
								distance = 20 - ((this.objectSlots[index * 5 + 1] & 255)
										- 12);
							}

						}

					}

					// 距离越远步长越小，方向随距离符号
					if (distance == 0) {
						step = 0;
					} else {
						// Worked values: |distance| 2 gives 12, 5 gives 9, 10 gives 6, 14 or more
						// gives 3.
						step = 12;
						if (this.absolute(distance) > 3) {
							step -= 3;
						}

						if (this.absolute(distance) > 8) {
							step -= 3;
						}

						if (this.absolute(distance) > 13) {
							step -= 3;
						}

						if (distance < 0) {
							step *= -1;
						}

					}

					this.objectSlots[index * 5 + 3] += step;
					// Hitting the left stop clamps x and clears the timer before the next pattern
					// is chosen.
					if (this.objectSlots[index * 5 + 3] < this.cameraX + 30) {
						this.objectSlots[index
								* 5 + 1] = ((short) ((this.objectSlots[index * 5 + 1]) & 65280));
						this.objectSlots[index
								* 5 + 3] = ((short) (this.cameraX + 30));
					}

					if (this.objectSlots[index * 5 + 3] > this.cameraX + 46) {
						if (((this.objectSlots[index * 5 + 2]) & 255) < 3) {
							this.objectSlots[index
									* 5 + 2]++;
						}

					} else {
						if (((this.objectSlots[index * 5 + 2]) & 255) <= 1) {
						} else {
							this.objectSlots[index
									* 5 + 2]--;
						}

					}

				}

				if (this.playerPosY > this.objectSlots[index * 5 + 4] + 1) {
					// Y follows the player by 2 per tick within 1328..1456. Sprites 12, 13 and 14
					// (words 64, 69, 74) move with it.
					if (this.objectSlots[index * 5 + 4] < 1456) {
						this.objectSlots[index * 5
								+ 4] = ((short) (this.objectSlots[index * 5 + 4] + 2));
						this.objectSlots[64] += 2;
						this.objectSlots[69] += 2;
						this.objectSlots[74] += 2;
					}

				} else {
					if (this.playerPosY < this.objectSlots[index * 5 + 4] - 1) {
						if (this.objectSlots[index * 5
								+ 4] > 1328) {
							this.objectSlots[index
									* 5 + 4] -= 2;
							this.objectSlots[64] -= 2;
							this.objectSlots[69] -= 2;
							this.objectSlots[74] -= 2;
						}

					}

				}

				// Lays the body out around this sprite's x: 12 and 13 at +24, 14 at the same x,
				// the others 8 to the left.
				int slot = 0;
				while (slot < 18) {
					if (slot != 14) {
						if (((slot == 12) || (slot == 13))) {
							this.objectSlots[slot * 5
									+ 3] = ((short) (this.objectSlots[index * 5 + 3] + 24));
						} else {
							if (slot == index) {
							} else {
								this.objectSlots[slot * 5
										+ 3] = ((short) (this.objectSlots[index * 5 + 3] - 8));
							}

						}

					} else {
						this.objectSlots[slot * 5
								+ 3] = this.objectSlots[index * 5 + 3];
					}

					slot++;
				}

			}

		} else {
			this.objectSlots[index * 5 + 3] = this.objectSlots[(index - 1) * 5
					+ 3];
			this.objectSlots[index * 5 + 4] = this.objectSlots[(index - 1) * 5
					+ 4];
			this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index * 5
					+ 1]) & 65280));
		}

	}

	// 向左上移动 8px 并推进方向；移出屏幕左侧后清除自身并批量生成对象
	public void updateObject3109(int index) {
		int frame = 0;
		this.objectSlots[index * 5 + 3] -= 8;
		this.objectSlots[index * 5 + 4] -= 8;
		// Adds 3 to the direction byte. The wrap at 24 keeps it on 0, 3 ... 21 without touching
		// the low byte.
		this.objectSlots[index * 5 + 1] = ((short) (this.objectSlots[index * 5 + 1
				] + 768));
		if (this.objectSlots[index * 5 + 1] >> 8 >= 24) {
			this.objectSlots[index * 5 + 1] = ((short) ((this.objectSlots[index
					* 5 + 1]) & 255));
		}

		// 根据方向索引选帧：
		int direction = this.objectSlots[index * 5 + 1] >> 8;
		if (direction == 6) {
			frame = 0;
		} else {
			if (direction == 18) {
				frame = 4;
			} else {
				if (direction % 12 == 0) {
					frame = 2;
				} else {
					if (direction > 12) {
						frame = 3;
					} else {
						frame = 1;
					}

				}

			}

		}

		this.objectSlots[index * 5 + 2] = ((short) (((this.objectSlots[index * 5
				+ 2]) & 65280) + frame));
		if ((this.objectSlots[index * 5 + 3] <= this.cameraX - 24)) {
			// centerY is 63 above the sprite's y.
			int centerY = this.objectSlots[index * 5 + 4] - 63;
			this.objectSlots[index * 5] = 0;
			// 以 cameraX 与 centerY 为基准，按不同偏移批量生成对象，组成阵列形状：
			this.addObject(8, ((short) (this.cameraX - 26)),
					((short) (centerY - 84)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 50)),
					((short) (centerY - 68)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 66)),
					((short) (centerY - 52)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 82)),
					((short) (centerY - 36)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 90)),
					((short) (centerY - 20)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 90)),
					((short) (centerY - 0)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 90)),
					((short) (centerY - 0)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 90)),
					((short) (centerY + 20)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 82)),
					((short) (centerY + 36)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 66)),
					((short) (centerY + 52)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 50)),
					((short) (centerY + 68)), 4, 12, 0);
			this.addObject(8, ((short) (this.cameraX - 34)),
					((short) (centerY + 84)), 4, 12, 0);
			this.addObject(6, ((short) (this.cameraX - 66)),
					((short) (centerY - 8)), 2, 12, 0);
			this.addObject(6, ((short) (this.cameraX - 66)),
					((short) (centerY + 8)), 2, 12, 0);
			this.addObject(4, ((short) (this.cameraX - 82)),
					((short) centerY), 0, 12, 0);
			this.addObject(5, ((short) (this.cameraX - 82)),
					((short) centerY), 1, 12, 0);
			this.addObject(7, ((short) (this.cameraX - 28)),
					((short) (centerY - 100)), 3, 12, 0);
			this.addObject(7, ((short) (this.cameraX - 28)),
					((short) (centerY + 100)), 3, 12, 0);
		}

	}
	

    /**
     * Slot 2's low byte is the step: 0 entry, 1 tracking, 2 patrol, 3 fall after defeat. Slot 1's
     * low byte is the count each step tests, and its high byte is the direction.
     */
    public void updateObject3233(int i) {
        switch (objectSlots[i * 5 + 2] & 0xFF) {
            case 0: // '\0'
                if ((objectSlots[i * 5 + 1] & 0xFF) < 52) {
                    objectSlots[i * 5 + 4] -= 4;
                } else if ((objectSlots[i * 5 + 1] & 0xFF) == 60) {
                    objectSlots[i * 5 + 2]++;
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 4] -= 2;
                    layersInFront = false;
                } else {
                    objectSlots[i * 5 + 4] += 4;
                }
                break;

            case 1: // '\001'
                if ((objectSlots[i * 5 + 1] & 0xFF) < 60) {
                    if (objectSlots[i * 5 + 3] > playerPosX && objectSlots[i * 5 + 3] > cameraX + 80) {
                        objectSlots[i * 5 + 3] -= 4;
                    } else
                    if (objectSlots[i * 5 + 3] < playerPosX && objectSlots[i * 5 + 3] < cameraX + 160) {
                        objectSlots[i * 5 + 3] += 4;
                    }
                    if (objectSlots[i * 5 + 4] == cameraY + 67) {
                        objectSlots[i * 5 + 4] = (short)(cameraY + 69);
                    } else {
                        objectSlots[i * 5 + 4] = (short)(cameraY + 67);
                    }
                    // difficultyParams[difficultyLevel][18] is the firing interval and must be nonzero.
                    if ((objectSlots[i * 5 + 1] & 0xFF) % difficultyParams[difficultyLevel][18] == 0) {
                        addEnemyBullet(1, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], nextRandomLimit(3) * 6, 0, (byte)-127);
                    }
                } else
                if ((objectSlots[i * 5 + 1] & 0xFF) == 90) {
                    objectSlots[i * 5 + 2]++;
                    // In step 2, direction 11 moves right and 12 moves left. The edges at cameraX
                    // + 80 and + 160 swap them by 256.
                    if (objectSlots[i * 5 + 1] >> 8 == 12 || objectSlots[i * 5 + 3] == cameraX + 80) {
                        objectSlots[i * 5 + 1] = 2816;
                    } else {
                        objectSlots[i * 5 + 1] = 3072;
                    }
                    objectSlots[i * 5 + 4] = (short)(cameraY + 68);
                }
                break;

            case 2: // '\002'
                // The defeat check comes first. layersInFront and the 2000 points happen once,
                // because the step then moves to 3.
                if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
                    layersInFront = true;
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 2]++;
                    addScore(2000);
                } else
                if ((objectSlots[i * 5 + 1] & 0xFF) < 80) {
                    if (objectSlots[i * 5 + 1] >> 8 == 12) {
                        objectSlots[i * 5 + 3] -= 4;
                        if (objectSlots[i * 5 + 3] <= cameraX + 80) {
                            objectSlots[i * 5 + 1] -= 256;
                        }
                    } else {
                        objectSlots[i * 5 + 3] += 4;
                        if (objectSlots[i * 5 + 3] >= cameraX + 160) {
                            objectSlots[i * 5 + 1] += 256;
                        }
                    }
                    if (objectSlots[i * 5 + 4] == cameraY + 67) {
                        objectSlots[i * 5 + 4] = (short)(cameraY + 69);
                    } else {
                        objectSlots[i * 5 + 4] = (short)(cameraY + 67);
                    }
                    // difficultyParams[difficultyLevel][19] must be nonzero. The x offset is ((c % 20) - 5) * 2
                    // and the frame is (c % 20 / 5) * 6: count 21 gives -8 and 0, and count 36
                    // gives 22 and 18.
                    if ((objectSlots[i * 5 + 1] & 0xFF) % difficultyParams[difficultyLevel][19] == 1) {
                        addObject(1, (short)(objectSlots[i * 5 + 3] + (((objectSlots[i * 5 + 1] & 0xFF) % 20 - 5) * 2)), (short)(objectSlots[i * 5 + 4] - 24), -1, ((objectSlots[i * 5 + 1] & 0xFF) % 20 / 5) * 6, 0);
                    }
                } else
                if ((objectSlots[i * 5 + 1] & 0xFF) == 100) {
                    objectSlots[i * 5 + 2]--;
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 4] = (short)(cameraY + 68);
                }
                break;

            case 3: // '\003'
                if ((objectSlots[i * 5 + 1] & 0xFF) < 4) {
                    objectSlots[i * 5 + 4] -= 5;
                } else {
                    objectSlots[i * 5 + 4] += 3;
                }
                if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                    spawnEffect(5, objectSlots[i * 5 + 3] + (nextRandomLimit(13) - 7) * 8, objectSlots[i * 5 + 4], 6, 6);
                }
                // screenShaking is set on every tick of the fall until the sprite is 240 below cameraY,
                // when the "e0" assets load.
                screenShaking = true;
                if (objectSlots[i * 5 + 4] > cameraY + 224 + 16) {
                    showLoadingBox();
                    layersInFront = false;
                    bossAwake = false;
                    screenShaking = false;
                    extraObjectImage = loadImage("e0");
                    loadBoss("e0");
                }
                break;
        }
    }

    /**
     * Slot 0's high byte picks the mode (2, 3 or 4), and a zero low byte in slot 0 runs the defeat
     * effect instead. In mode 2, slot 2's low byte is the step: 0 rise, 1 fall, 2 turn at a wall,
     * 3 pause after landing, 4 go to mode 3.
     */
    public void updateObject3402(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            if ((objectSlots[i * 5 + 1] & 0xFF) < 80) {
                objectSlots[i * 5 + 1] = (short)((objectSlots[i * 5 + 1] >> 8 << 8) + 80);
            } else {
                if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                    spawnEffect(9, objectSlots[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, objectSlots[i * 5 + 4] + 28, 6, 8);
                }
                if ((objectSlots[i * 5 + 1] & 0xFF) > 110) {
                    // After 110 the sprite gets high byte 5, with the low byte taken from
                    // hitPointTable[phaseNumber][2]. No case here handles 5, so this method leaves it alone
                    // afterwards.
                    objectSlots[i * 5] = (short)(1280 + hitPointTable[phaseNumber][2]);
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 2] = 1024;
                }
            }
        } else {
            switch (objectSlots[i * 5 + 0] >> 8) {
                case 2: // '\002'
                    switch (objectSlots[i * 5 + 2] & 0xFF) {
                        case 0: // '\0'
                            objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 3 / 1000;
                            objectSlots[i * 5 + 4] -= 9;
                            // x is held between the walls 4312 and 4512. Leaving that range clamps
                            // x and goes to step 2.
                            if (objectSlots[i * 5 + 3] < 4512 && objectSlots[i * 5 + 3] > 4312) {
                                if (objectSlots[i * 5 + 4] <= 105) {
                                    // Only sprite 0 may branch at the ceiling, and only when
                                    // playerAnimState >> 13 is 2 and nextRandomLimit(2) returns 0. Mode
                                    // and slot 2's high byte both go up by 2, into mode 4.
                                    if (i == 0 && playerAnimState >> 13 == 2 && nextRandomLimit(2) == 0) {
                                        objectSlots[i * 5] += 512;
                                        objectSlots[i * 5 + 1] &= 65280;
                                        objectSlots[i * 5 + 2] += 512;
                                    } else {
                                        objectSlots[i * 5 + 2]++;
                                    }
                                    objectSlots[i * 5 + 4] = 105;
                                }
                            } else {
                                objectSlots[i * 5 + 1] &= 65280;
                                objectSlots[i * 5 + 2] += 2;
                                if (objectSlots[i * 5 + 3] >= 4512) {
                                    objectSlots[i * 5 + 3] = 4512;
                                } else {
                                    objectSlots[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 1: // '\001'
                            objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 3 / 1000;
                            objectSlots[i * 5 + 4] += 9;
                            if (objectSlots[i * 5 + 3] < 4512 && objectSlots[i * 5 + 3] > 4312) {
                                if (objectSlots[i * 5 + 4] >= 168) {
                                    // Landing at 168 goes from step 1 to step 4 (+3). Hitting a
                                    // wall while falling goes to step 2 (+1).
                                    objectSlots[i * 5 + 2] += 3;
                                    objectSlots[i * 5 + 4] = 168;
                                }
                            } else {
                                objectSlots[i * 5 + 1] &= 65280;
                                objectSlots[i * 5 + 2]++;
                                if (objectSlots[i * 5 + 3] >= 4512) {
                                    objectSlots[i * 5 + 3] = 4512;
                                } else {
                                    objectSlots[i * 5 + 3] = 4312;
                                }
                            }
                            break;

                        case 2: // '\002'
                            if ((objectSlots[i * 5 + 1] & 0xFF) >= 5) {
                                // Adding 12 mod 24 faces the other way: 0 becomes 12, and 12
                                // becomes 0. The low byte is cleared.
                                objectSlots[i * 5 + 1] = (short)((((objectSlots[i * 5 + 1] >> 8) + 12) % 24) << 8);
                                objectSlots[i * 5 + 2] &= 65280;
                            }
                            break;

                        case 3: // '\003'
                            if ((objectSlots[i * 5 + 1] & 0xFF) >= 5) {
                                objectSlots[i * 5 + 1] &= 65280;
                                objectSlots[i * 5 + 2] -= 3;
                            }
                            break;

                        case 4: // '\004'
                            if ((objectSlots[i * 5 + 1] & 0xFF) >= 5) {
                                objectSlots[i * 5] += 256;
                                objectSlots[i * 5 + 1] &= 65280;
                                // 252 is 256 - 4. Slot 2's high byte goes up one and its low byte
                                // goes from 4 back to 0, matching the mode raise above.
                                objectSlots[i * 5 + 2] += 252;
                            }
                            break;
                    }
                    break;

                case 3: // '\003'
                    if ((objectSlots[i * 5 + 1] & 0xFF) == 5) {
                        // Only sprite 1 fires, and only within 120 of playerPosX. Otherwise the mode
                        // drops back to 2, and -253 lowers slot 2's high byte by one while adding
                        // 3 to its low byte.
                        if (i == 1 && absolute(objectSlots[i * 5 + 3] - playerPosX) <= 120) {
                            if (playerPosX > objectSlots[i * 5 + 3]) {
                                objectSlots[i * 5 + 1] = (short)(0 + (objectSlots[i * 5 + 1] & 0xFF));
                            } else {
                                objectSlots[i * 5 + 1] = (short)(3072 + (objectSlots[i * 5 + 1] & 0xFF));
                            }
                            objectSlots[i * 5 + 2] ^= 1;
                        } else {
                            if (playerPosX > objectSlots[i * 5 + 3]) {
                                objectSlots[i * 5 + 1] = 0;
                            } else {
                                objectSlots[i * 5 + 1] = 3072;
                            }
                            objectSlots[i * 5] -= 256;
                            objectSlots[i * 5 + 2] -= 253;
                        }
                    } else
                    if ((objectSlots[i * 5 + 1] & 0xFF) > 5 && (objectSlots[i * 5 + 1] & 0xFF) <= 50) {
                        if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                            objectSlots[i * 5 + 2] ^= 1;
                            if ((objectSlots[i * 5 + 1] & 0xFF) % 4 == 2) {
                                // The muzzle offset is objectAnchors's (x, y) pair for row 2 frame
                                // 1, with x mirrored when facing 12. Shots go on ticks 6, 10 ...
                                // 50.
                                int muzzleX = objectSlots[i * 5 + 3] + ((objectSlots[i * 5 + 1] >> 8) == 12 ? 1 : -1) * objectAnchors[objectAnims[2][1] * 2 + 0];
                                addEnemyBullet(203, muzzleX, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[2][1] * 2 + 1], (objectSlots[i * 5 + 1] >> 8) == 12 ? 13 + nextRandomLimit(4) : 23 - nextRandomLimit(4), 59, (byte)-128);
                                spawnEffect(58, muzzleX, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[2][1] * 2 + 1], 6, 0);
                            }
                        }
                    } else
                    if ((objectSlots[i * 5 + 1] & 0xFF) == 65) {
                        objectSlots[i * 5 + 1] &= 65280;
                    }
                    break;

                case 4: // '\004'
                    // Every fifth tick the sprite re-faces playerPosX and flips its frame. 35 and 65
                    // are multiples of 5, so they are only tested inside this branch.
                    if ((objectSlots[i * 5 + 1] & 0xFF) % 5 == 0) {
                        if (playerPosX > objectSlots[i * 5 + 3]) {
                            objectSlots[i * 5 + 1] = (short)(0 + (objectSlots[i * 5 + 1] & 0xFF));
                        } else {
                            objectSlots[i * 5 + 1] = (short)(3072 + (objectSlots[i * 5 + 1] & 0xFF));
                        }
                        objectSlots[i * 5 + 2] ^= 1;
                        if ((objectSlots[i * 5 + 1] & 0xFF) == 35) {
                            int muzzleX = objectSlots[i * 5 + 3] + ((objectSlots[i * 5 + 1] >> 8) == 12 ? 1 : -1) * objectAnchors[objectAnims[3][1] * 2 + 0];
                            // A three-way spread at direction - 3, direction and direction + 3;
                            // facing 12 gives 9, 12, 15. Direction is only 0 or 12 here, so the
                            // unwrapped + 3 stays below 24.
                            addEnemyBullet(2, muzzleX, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[3][1] * 2 + 1], (((objectSlots[i * 5 + 1] >> 8) + 24) - 3) % 24, 1, (byte)-128);
                            addEnemyBullet(2, muzzleX, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[3][1] * 2 + 1], objectSlots[i * 5 + 1] >> 8, 1, (byte)-128);
                            addEnemyBullet(2, muzzleX, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[3][1] * 2 + 1], (objectSlots[i * 5 + 1] >> 8) + 3, 1, (byte)-128);
                        } else
                        if ((objectSlots[i * 5 + 1] & 0xFF) == 65) {
                            objectSlots[i * 5] -= 512;
                            objectSlots[i * 5 + 1] &= 65280;
                            objectSlots[i * 5 + 2] -= 512;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only on the tick the defeated sprite's slot 0 is cleared.
     */
    public boolean updateObject3405(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            if ((objectSlots[i * 5 + 1] & 0xFF) < 80) {
                // Moving slot 1's low byte up to 80 starts the debris run of 80-110. Points are
                // added only on this tick, because the byte is no longer below 80.
                objectSlots[i * 5 + 1] = (short)((objectSlots[i * 5 + 1] >> 8 << 8) + 80);
                addScore(2000);
            } else {
                if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                    spawnEffect(9, objectSlots[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, objectSlots[i * 5 + 4], 6, 8);
                }
                if ((objectSlots[i * 5 + 1] & 0xFF) > 110) {
                    objectSlots[i * 5] = 0;
                    // objectSlots[5] is slot 0 of sprite 1. The next boss is loaded only once both
                    // sprite 0 and sprite 1 are cleared, on whichever finishes second.
                    if (objectSlots[0] == 0 && objectSlots[5] == 0) {
                        showLoadingBox();
                        playMusic(-1, 9);
                        addObject(6, (short)4416, (short)192, 0, 12, 2);
                        unloadBoss();
                        loadEnemy("b3");
                        objectImage = loadImage("b3");
                        effectImages = new Image[2];
                        effectImages[0] = loadImage("ex340");
                        effectImages[1] = loadImage("ex341");
                        loadEnemyBullet(3);
                        layersInFront = false;
                    }
                    return true;
                }
            }
        } else {
            if ((objectSlots[i * 5 + 2] & 0xFF) == 4) {
                objectSlots[i * 5 + 4] -= 9;
                if (objectSlots[i * 5 + 4] < 105) {
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 2] &= 65280;
                }
            } else {
                // Otherwise frames 0-3 cycle every second tick. Past 40 ticks, or at random after
                // landing at 208, the sprite switches to frame 4, rising.
                if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                    objectSlots[i * 5 + 2]++;
                    if ((objectSlots[i * 5 + 2] & 0xFF) == 4) {
                        objectSlots[i * 5 + 2] &= 65280;
                    }
                }
                if ((objectSlots[i * 5 + 1] & 0xFF) > 40) {
                    objectSlots[i * 5 + 1] &= 65280;
                    objectSlots[i * 5 + 2] = (short)((objectSlots[i * 5 + 2] & 0xFF00) + 4);
                } else
                if (objectSlots[i * 5 + 4] < 208) {
                    objectSlots[i * 5 + 4] += 9;
                    if (objectSlots[i * 5 + 4] >= 208) {
                        objectSlots[i * 5 + 4] = 208;
                        if (nextRandomLimit(3) == 0) {
                            objectSlots[i * 5 + 1] &= 65280;
                            objectSlots[i * 5 + 2] = (short)((objectSlots[i * 5 + 2] & 0xFF00) + 4);
                        }
                    }
                }
            }
            objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 6 / 1000;
            // Reaching 4320 or 4512 sets direction 0 or 12 while keeping the low byte.
            if (objectSlots[i * 5 + 3] <= 4320) {
                objectSlots[i * 5 + 1] = (short)(0 + (objectSlots[i * 5 + 1] & 0xFF));
            } else
            if (objectSlots[i * 5 + 3] >= 4512) {
                objectSlots[i * 5 + 1] = (short)(3072 + (objectSlots[i * 5 + 1] & 0xFF));
            }
        }
        return false;
    }

    public void updateObject3406(int i) {
        if ((objectSlots[i * 5 + 1] & 0xFF) == 10) {
            screenShaking = true;
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) == 15) {
            screenShaking = false;
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) == 20) {
            sceneryLayers[0][117] = 4;
            // Entry 121 receives the old 118 plus 16, and 118 receives the old 121. Entries 119
            // and 122 swap unchanged.
            short tmp = (short)(sceneryLayers[0][118] + 16);
            sceneryLayers[0][118] = sceneryLayers[0][121];
            sceneryLayers[0][121] = tmp;
            tmp = sceneryLayers[0][119];
            sceneryLayers[0][119] = sceneryLayers[0][122];
            sceneryLayers[0][122] = tmp;
            sceneryLayers[0][120] = 9;
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) == 25) {
            sceneryLayers[0][123] = 10;
            sceneryLayers[0][124] -= 16;
            addObject(7, (short)4416, (short)104, 1, 12, 3);
            screenShaking = true;
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) == 26) {
            // 3097 is 12 << 8 plus 25: direction 12, with the low byte put back to 25.
            objectSlots[i * 5 + 1] = 3097;
        }
    }

    /**
     * Driven by slot 1's low byte. Ticks 9, 12 ... 51 move sceneryLayers[0] entries 112 and 124 by -4,
     * and 118 and 121 by +4; ticks 56-70 move them back. Both runs are 15 steps of 4, so one
     * undoes the other.
     */
    public void updateObject3407(int i) {
        if ((objectSlots[i * 5 + 1] & 0xFF) > 70) {
            if ((objectSlots[i * 5 + 1] & 0xFF) == 85) {
                objectSlots[i * 5 + 1] &= 65280;
            }
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) > 55) {
            sceneryLayers[0][112] += 4;
            sceneryLayers[0][124] += 4;
            sceneryLayers[0][118] -= 4;
            sceneryLayers[0][121] -= 4;
            if ((objectSlots[i * 5 + 1] & 0xFF) == 65) {
                // At tick 65, fires difficultyParams[difficultyLevel][23] shots in consecutive sectors starting
                // 3 behind the heading. Heading 5 with 3 shots gives 2, 3, 4.
                int heading = directionSector(objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], playerPosX, playerPosY);
                for (int k = 0; k < difficultyParams[difficultyLevel][23]; k++) {
                    addEnemyBullet(106, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], (heading + 21 + k) % 24, 0, (byte)-128);
                }
            }
        } else
        if ((objectSlots[i * 5 + 1] & 0xFF) > 7 && (objectSlots[i * 5 + 1] & 0xFF) % 3 == 0) {
            // Tick 54 ends the closing run. It raises the high byte of slot 0 and of slot 2 by one
            // and zeroes bossCounter, so updateObject3408 starts its schedule at 0.
            if ((objectSlots[i * 5 + 1] & 0xFF) == 54) {
                objectSlots[i * 5] += 256;
                objectSlots[i * 5 + 1] &= 65280;
                objectSlots[i * 5 + 2] += 256;
                bossCounter = 0;
            } else {
                sceneryLayers[0][112] -= 4;
                sceneryLayers[0][124] -= 4;
                sceneryLayers[0][118] += 4;
                sceneryLayers[0][121] += 4;
            }
        }
    }

    public boolean updateObject3408(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0 && bossCounter < 480) {
            // Jumping to 483 starts the defeat sequence and also fails the < 480 test from then
            // on, so the 8000 points are added once. This branch skips the increment.
            bossCounter = 483;
            objectSlots[i * 5 + 2] = 512;
            addScore(8000);
        } else {
            // Attack phases; the remaining time ranges are spent walking.
            if (bossCounter >= 32 && (bossCounter < 64 || bossCounter >= 96) && (bossCounter < 419 || bossCounter >= 451) && bossCounter < 483) {
                if (bossCounter < 64) {
                    if (bossCounter == 48) {
                        byte angle = wrapAngle(directionSector(objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], playerPosX, playerPosY));
                        int frameShift = 2;
                        // 0 for the horizontal sectors 0 and 12, 4 for the vertical sectors 6 and
                        // 18, 2 otherwise.
                        if (angle == 0 || angle == 12) {
                            frameShift = 0;
                        } else
                        if (angle == 6 || angle == 18) {
                            frameShift = 4;
                        }
                        for (int k = 0; k < 5; k++) {
                            // Five projectiles go from each side, at x - 12 and x + 12. Each k
                            // adds k to the entry's slot 1, and only k == 4 carries
                            // difficultyParams[difficultyLevel][22] in its flag byte. A -1 slot means nothing
                            // was spawned.
                            int slot = addEnemyBullet(107, objectSlots[i * 5 + 3] - 12, objectSlots[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | difficultyParams[difficultyLevel][22]) : (byte)-128);
                            if (slot != -1) {
                                enemyBullets[slot * 5 + 1] += k;
                                enemyBullets[slot * 5 + 2] += frameShift;
                            }
                            slot = addEnemyBullet(107, objectSlots[i * 5 + 3] + 12, objectSlots[i * 5 + 4] + 2, angle, 1, k == 4 ? (byte)(128 | difficultyParams[difficultyLevel][22]) : (byte)-128);
                            if (slot != -1) {
                                enemyBullets[slot * 5 + 1] += k;
                                enemyBullets[slot * 5 + 2] += frameShift;
                            }
                        }

                    } else
                    if (bossCounter > 46 && (bossCounter + 2) % 3 == 0) {
                        spawnEffect(20, objectSlots[i * 5 + 3] - 12, objectSlots[i * 5 + 4] + 2, 6, 0);
                        spawnEffect(20, objectSlots[i * 5 + 3] + 12, objectSlots[i * 5 + 4] + 2, 6, 0);
                    }
                } else
                if (bossCounter < 128) {
                    // 513 holds row 2 frame 1 for the whole stretch.
                    if (bossCounter % 2 == 0) {
                        spawnEffect(13, objectSlots[i * 5 + 3] + (nextRandomLimit(5) - 3) * 4, objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 18, 4);
                    }
                    objectSlots[i * 5 + 2] = 513;
                } else
                if (bossCounter == 128) {
                    objectSlots[i * 5 + 1] = 4608;
                    // Adding 255 raises the high byte by one and lowers the low byte by one: 513
                    // becomes 768, row 3 frame 0.
                    objectSlots[i * 5 + 2] += 255;
                } else
                if (bossCounter == 451) {
                    // Drops slot 0's high byte by one, undoing the raise updateObject3407 makes on
                    // tick 54. 3127 is 12 << 8 plus 55: direction 12, with the low byte set to 55. The
                    // method returns before the increment at the end, so bossCounter stays at
                    // 451.
                    objectSlots[i * 5] -= 256;
                    objectSlots[i * 5 + 1] = 3127;
                    objectSlots[i * 5 + 2] = 256;
                    return true;
                } else
                if (bossCounter == 418) {
                    objectSlots[i * 5 + 1] = 4608;
                    objectSlots[i * 5 + 2] -= 256;
                } else {
                    if (bossCounter % 3 == 0) {
                        if (bossCounter % 6 == 0) {
                            // Direction steps down one sector every 6 ticks, with 0 wrapping to 23
                            // (5888 is 23 << 8). Ticks 132 to 414 give 48 steps, two full turns,
                            // so it ends on 18, the value set at 128 and again at 418.
                            if (objectSlots[i * 5 + 1] >> 8 == 0) {
                                objectSlots[i * 5 + 1] = 5888;
                            } else {
                                objectSlots[i * 5 + 1] -= 256;
                            }
                            if ((objectSlots[i * 5 + 1] >> 8) % 3 == 1) {
                                objectSlots[i * 5 + 2] += 2;
                                // The frame advances by 2 at directions 1, 4, 7 ... 22 and wraps
                                // within 0-7. The toggle below then flips its low bit every tick.
                                if ((objectSlots[i * 5 + 2] & 0xFF) >= 8) {
                                    objectSlots[i * 5 + 2] -= 8;
                                }
                            }
                        }
                        // Fires from the current frame's muzzle offset, mirrored in x by the sign
                        // of the direction's cosine.
                        addEnemyBullet(204, objectSlots[i * 5 + 3] + (cosine(objectSlots[i * 5 + 1] >> 8) < 0 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], objectSlots[i * 5 + 1] >> 8, 18, (byte)-128);
                    }
                    objectSlots[i * 5 + 2] ^= 1;
                }
            } else {
                objectSlots[i * 5 + 2]++;
                // The walking windows are 0-31, 64-95 and 419-450, plus 483 on. Subtracting 35
                // maps 419-450 onto 384-415, which has the same remainders mod 64 as the first
                // windows, so the turns land at the same points. For example, 420 becomes 385,
                // remainder 1, facing direction 0.
                int phaseTime = bossCounter;
                if (bossCounter >= 419) {
                    phaseTime = bossCounter - 35;
                }
                if (phaseTime % 64 == 1 || phaseTime % 64 == 16) {
                    objectSlots[i * 5 + 1] = 0;
                } else
                if (phaseTime % 64 == 8 || phaseTime % 64 == 24) {
                    objectSlots[i * 5 + 1] = 3072;
                }
                if ((objectSlots[i * 5 + 2] & 0xFF) == 8) {
                    objectSlots[i * 5 + 2] &= 65280;
                }
                // Past 550 the sprite is reset to high byte 9 in slot 0, direction 12 and row 1,
                // and the counter restarts at 0.
                if (bossCounter > 483) {
                    spawnEffect(5, 4360 + nextRandomLimit(15) * 8, 160 - nextRandomLimit(5) * 4, 6, 6);
                    if (bossCounter > 550) {
                        objectSlots[i * 5] = 2304;
                        objectSlots[i * 5 + 1] = 3072;
                        objectSlots[i * 5 + 2] = 256;
                        bossCounter = 0;
                    }
                }
            }
            bossCounter++;
        }
        return false;
    }

    /**
     * Runs once per tick for the dying boss and counts bossCounter down below zero as a timer.
     * Returns true only when it has switched to stage 7.
     */
    public boolean updateObject3409(int i) {
        bossCounter--;
        // 4320 is the clamp value set below, so this branch starts once the four counters have
        // finished sliding.
        if (sceneryLayers[0][112] == 4320) {
            // Sinks the sprite 6 per tick until y reaches 176, while spawning effects at random
            // offsets.
            if (objectSlots[i * 5 + 4] < 176) {
                objectSlots[i * 5 + 4] += 6;
            }
            spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], nextRandomLimit(24), 6);
            // bossCounter keeps falling each tick, so the stage changes after more than 80
            // further ticks.
            if (bossCounter < -80) {
                changeMode(7);
                return true;
            }
        } else {
            // Entries 112 and 124 climb by 8 per tick while 118 and 121 fall by 8. They are then
            // pinned to fixed values so they land exactly, whatever step overshoots.
            sceneryLayers[0][112] += 8;
            sceneryLayers[0][124] += 8;
            sceneryLayers[0][118] -= 8;
            sceneryLayers[0][121] -= 8;
            if (sceneryLayers[0][112] >= 4320) {
                sceneryLayers[0][112] = 4320;
                sceneryLayers[0][124] = 4400;
                sceneryLayers[0][118] = 4416;
                sceneryLayers[0][121] = 4400;
            } else if (sceneryLayers[0][112] > 4296) {
                layersInFront = true;
                objectSlots[10] = 0;
            }
        }
        return false;
    }

    public void updateObject4001(int i) {
        // Frame step 1 holds the sprite still. Any other step drifts it right by 8, plus 4 more
        // once the timer passes 9.
        if ((objectSlots[i * 5 + 2] & 0xFF) != 1) {
            objectSlots[i * 5 + 3] += 8;
        }
        if ((objectSlots[i * 5 + 1] & 0xFF) == 9 || (objectSlots[i * 5 + 1] & 0xFF) == 12) {
            objectSlots[i * 5 + 2]++;
        }
        if ((objectSlots[i * 5 + 1] & 0xFF) > 9) {
            if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                spawnEffect(7, objectSlots[i * 5 + 3] - 24, objectSlots[i * 5 + 4] + 8, 12, 0);
            }
            if ((objectSlots[i * 5 + 2] & 0xFF) != 1) {
                objectSlots[i * 5 + 3] += 4;
            }
        }
    }

    /**
     * The low byte of slot 0 is zero once the sprite is dead. Slot 2 packs an objectAnims row (high
     * byte) and a step (low byte). That pair indexes objectAnchors as x,y offset pairs.
     */
    public void updateObject4003(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            objectSlots[i * 5 + 3] -= 8;
            // Sets direction 12 and timer 24 (3096) so the score is only granted while the timer
            // is below 24. At timer 32 the sprite is removed.
            if ((objectSlots[i * 5 + 1] & 0xFF) < 24) {
                objectSlots[i * 5 + 1] = 3096;
                addScore(150);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                // The y jitter is ((t % 10) - 6) * 2. For example t = 24 gives -4 and t = 26 gives
                // 0.
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4] + ((objectSlots[i * 5 + 1] & 0xFF) % 10 - 6) * 2, 12, 20);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) == 32) {
                objectSlots[i * 5] = 0;
            }
        } else {
            objectSlots[i * 5 + 3] -= 8;
            // Removes the previous tick's sine offset before adding the current one, so the bob
            // never accumulates drift.
            objectSlots[i * 5 + 4] -= sine((objectSlots[i * 5 + 1] & 0xFF) - 1) * 8 / 1000;
            // Wraps the timer at 24 but keeps the direction byte.
            if ((objectSlots[i * 5 + 1] & 0xFF) >= 24) {
                objectSlots[i * 5 + 1] &= 0xff00;
            }
            objectSlots[i * 5 + 4] += sine(objectSlots[i * 5 + 1] & 0xFF) * 8 / 1000;
            if ((objectSlots[i * 5 + 2] & 0xFF) > 0) {
                // Advances one path step per tick and stops on the row's last entry. Kind 4 spawns
                // at every step; others spawn only at step 2.
                if ((objectSlots[i * 5 + 2] & 0xFF) != objectAnims[objectSlots[i * 5 + 2] >> 8].length - 1) {
                    if (objectSlots[i * 5 + 0] >> 8 == 4) {
                        addEnemyBullet(108, objectSlots[i * 5 + 3] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
                    } else if ((objectSlots[i * 5 + 2] & 0xFF) == 2) {
                        addEnemyBullet(1, objectSlots[i * 5 + 3] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 0, 0, (byte) -128);
                    }
                    objectSlots[i * 5 + 2]++;
                }
            } else if (objectSlots[i * 5 + 0] >> 8 == 3) {
                // This is a signed difference, so it also fires whenever the sprite is left of the
                // player.
                if (objectSlots[i * 5 + 3] - playerPosX < 6) {
                    objectSlots[i * 5 + 2]++;
                }
            } else if (objectSlots[i * 5 + 3] <= cameraX + 120 && (nextRandomLimit(2) == 0 || objectSlots[i * 5 + 3] < cameraX + 30)) {
                objectSlots[i * 5 + 2]++;
                addEnemyBullet(108, objectSlots[i * 5 + 3] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 19, 0, (byte) -128);
            }
        }
    }

    public void updateObject4005(int i) {
        if (objectSlots[i * 5 + 3] < 210) {
            objectSlots[i * 5 + 3] += 12;
            if ((objectSlots[i * 5 + 1] & 0xFF) < 18) {
                // Rises by 18 - t per tick: 18 at t = 0 and down to 1 at t = 17, so the climb
                // decelerates.
                objectSlots[i * 5 + 4] -= 18 - (objectSlots[i * 5 + 1] & 0xFF);
            }
            if (objectSlots[i * 5 + 3] < 180 && (objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                spawnEffect(5, objectSlots[i * 5 + 3] - 8, objectSlots[i * 5 + 4], 13, 6);
            }
        } else {
            // Adding 256 bumps the high byte: the next kind, and the next path row in slot 2. 3072
            // sets direction 12 with timer 0.
            objectSlots[i * 5] += 256;
            objectSlots[i * 5 + 1] = 3072;
            objectSlots[i * 5 + 2] += 256;
            spawnEffect(7, objectSlots[i * 5 + 3] + 8, objectSlots[i * 5 + 4], 0, 6);
        }
    }

    public void updateObject4006(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            // 1792 is kind 7 with a zero low byte. 1536 is path row 6, step 0.
            objectSlots[i * 5] = 1792;
            objectSlots[i * 5 + 1] &= 0xff00;
            objectSlots[i * 5 + 2] = 1536;
            bossCounter--;
            addScore(100);
        } else if (objectSlots[i * 5 + 0] >> 8 == 6) {
            objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 5 / 1000;
            objectSlots[i * 5 + 4] -= sine(objectSlots[i * 5 + 1] >> 8) * 2 / 1000;
            if ((objectSlots[i * 5 + 1] & 0xFF) < 4) {
                objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 4 / 1000;
                objectSlots[i * 5 + 4] += sine(objectSlots[i * 5 + 1] >> 8) * 16 / 1000;
            } else if ((objectSlots[i * 5 + 1] & 0xFF) == 20 && nextRandomLimit(difficultyParams[difficultyLevel][25]) == 0) {
                int a1 = directionSector(objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], playerPosX, playerPosY);
                addEnemyBullet(2, objectSlots[i * 5 + 3] + (cosine(a1) < 0 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], a1, 1, (byte) -128);
            } else if ((objectSlots[i * 5 + 1] & 0xFF) > 25 || objectSlots[i * 5 + 3] > 210 || objectSlots[i * 5 + 3] < 30 || objectSlots[i * 5 + 4] > 128) {
                spawnEffect(7, objectSlots[i * 5 + 3] + cosine(objectSlots[i * 5 + 1] >> 8) * 8 / 1000, objectSlots[i * 5 + 4], 0, 0);
                if (cosine(objectSlots[i * 5 + 1] >> 8) < 0) {
                    if (objectSlots[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                        objectSlots[i * 5 + 1] = 0;
                    } else {
                        objectSlots[i * 5 + 1] = 5632;
                    }
                } else if (objectSlots[i * 5 + 4] <= 128 && nextRandomLimit(2) != 0) {
                    objectSlots[i * 5 + 1] = 3072;
                } else {
                    objectSlots[i * 5 + 1] = 3584;
                }
            }
            // Picks the frame by x: 2 for 100..140, 1 for the rest of 60..180, and 0 elsewhere.
            if (objectSlots[i * 5 + 3] <= 180 && objectSlots[i * 5 + 3] >= 60) {
                if (objectSlots[i * 5 + 3] <= 140 && objectSlots[i * 5 + 3] >= 100) {
                    objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 2);
                } else {
                    objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 1);
                }
            } else {
                objectSlots[i * 5 + 2] &= 0xff00;
            }
        }
    }

    public void updateObject4101(int i) {
        objectSlots[i * 5 + 3] += 2;
        // The y position is pinned every tick, so only x moves by itself.
        objectSlots[i * 5 + 4] = (short) (77 + sceneryIndices[2]);
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            // Frame step 1 marks the death as handled. This makes the score award happen once.
            if ((objectSlots[i * 5 + 2] & 0xFF) != 1) {
                objectSlots[i * 5 + 2] = 1;
                objectSlots[i * 5 + 1] &= 0xff00;
                addScore(500);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0 && (objectSlots[i * 5 + 1] & 0xFF) < 30) {
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((objectSlots[i * 5 + 1] & 0xFF) % 3 == 0 && (objectSlots[i * 5 + 1] & 0xFF) < 15) {
            spawnEffect(22, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1] + 8, 12, 0);
        } else if ((objectSlots[i * 5 + 1] & 0xFF) == 15) {
            addEnemyBullet(109, objectSlots[i * 5 + 3], 40 + objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 12, 1, (byte) i);
        } else if ((objectSlots[i * 5 + 1] & 0xFF) == difficultyParams[difficultyLevel][27]) {
            objectSlots[i * 5 + 1] &= 0xff00;
        }
    }

    public void updateObject4102(int i) {
        objectSlots[i * 5 + 3] += 2;
        objectSlots[i * 5 + 4] = (short) (77 + sceneryIndices[2]);
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            if ((objectSlots[i * 5 + 2] & 0xFF) != 1) {
                // 257 is row 1, step 1. Its low byte is 1, so the guard above awards the score
                // only once.
                objectSlots[i * 5 + 2] = 257;
                objectSlots[i * 5 + 1] &= 0xff00;
                addScore(1000);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0 && (objectSlots[i * 5 + 1] & 0xFF) < 30) {
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((objectSlots[i * 5 + 1] & 0xFF) == 75) {
            addEnemyBullet(207, objectSlots[i * 5 + 3] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], 40 + objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 22, 23, (byte) -128);
        }
    }

    public void updateObject4103(int i) {
        // Sprite 0 is the hub. It stops only on an exact x of 256, which a step of 2 reaches only
        // from an even start x.
        if (i == 0) {
            objectSlots[i * 5 + 3] += 2;
            objectSlots[i * 5 + 4] = (short) (84 + sceneryIndices[2]);
            if (objectSlots[i * 5 + 3] == 256) {
                objectSlots[i * 5] = 0;
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 12, 0);
            }
        } else {
            // Other sprites orbit the hub at radius i * 12, lifted by i * 4. Timer 18..41 sweeps
            // one way. Timer 42..65 uses 84 - t to sweep back (t = 42 gives index 18, t = 65 gives
            // 19).
            if ((objectSlots[i * 5 + 1] & 0xFF) < 18) {
                // 3090 is direction 12 with timer 18, the start of the sweep.
                objectSlots[i * 5 + 1] = 3090;
            } else if ((objectSlots[i * 5 + 1] & 0xFF) < 42) {
                objectSlots[i * 5 + 3] = (short) (objectSlots[3] + cosine((objectSlots[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
                objectSlots[i * 5 + 4] = (short) (objectSlots[4] - i * 4 - sine((objectSlots[i * 5 + 1] & 0xFF) % 24) * i * 12 / 1000);
            } else if ((objectSlots[i * 5 + 1] & 0xFF) < 66) {
                objectSlots[i * 5 + 3] = (short) (objectSlots[3] + cosine((84 - (objectSlots[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
                objectSlots[i * 5 + 4] = (short) (objectSlots[4] - i * 4 - sine((84 - (objectSlots[i * 5 + 1] & 0xFF)) % 24) * i * 12 / 1000);
            } else {
                objectSlots[i * 5 + 1] = 3090;
            }
            // Satellites die with the hub.
            if (objectSlots[0] == 0) {
                objectSlots[i * 5] = 0;
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 12, 0);
            }
        }
    }

    public void updateObject4104(int i) {
        objectSlots[i * 5 + 3] += 2;
        objectSlots[i * 5 + 4] = (short) (56 + sceneryIndices[2]);
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            if ((objectSlots[i * 5 + 2] & 0xFF) != 4) {
                objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 4);
                objectSlots[i * 5 + 1] &= 0xff00;
                addScore(300);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0 && (objectSlots[i * 5 + 1] & 0xFF) < 30) {
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4] + 8, 12 - (2 - nextRandomLimit(5)), 12);
            }
        } else if ((objectSlots[i * 5 + 2] & 0xFF) == 0) {
            if ((objectSlots[i * 5 + 1] & 0xFF) == 10) {
                objectSlots[i * 5 + 2]++;
                objectSlots[i * 5 + 1] &= 0xff00;
            }
        } else {
            // An 8 px dead zone keeps the facing frame from flickering. Frame 3 is player right, 2
            // is left, and 1 is centred.
            if (playerPosX > objectSlots[i * 5 + 3] + 8) {
                objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 3);
            } else if (playerPosX < objectSlots[i * 5 + 3] - 8) {
                objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 2);
            } else {
                objectSlots[i * 5 + 2] = (short) ((objectSlots[i * 5 + 2] & 0xff00) + 1);
            }
            // Fires an aimed shot each time the timer reaches difficultyParams[difficultyLevel][26], then
            // restarts the timer.
            if ((objectSlots[i * 5 + 1] & 0xFF) == difficultyParams[difficultyLevel][26]) {
                addEnemyBullet(2, objectSlots[i * 5 + 3] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + objectAnchors[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], directionSector(objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], playerPosX, playerPosY), 1, (byte) -128);
                objectSlots[i * 5 + 1] &= 0xff00;
            }
        }
    }

    public void updateObject4131(int i) {
        // 1281 is row 5, step 1. The row modulo 3 selects the mode: 1 airborne, 0 walking, 2
        // leaving.
        if ((objectSlots[i * 5 + 0] & 0xff) != 0 && (bossAwake || objectSlots[i * 5 + 2] == 1281)) {
            if ((objectSlots[i * 5 + 2] >> 8) % 3 == 1 && (objectSlots[i * 5 + 2] & 0xff) == 0) {
                objectSlots[i * 5 + 4] = (short) (56 + sceneryIndices[2] + 8);
                objectSlots[i * 5 + 1] += 10;
                objectSlots[i * 5 + 2]++;
            } else if ((objectSlots[i * 5 + 2] >> 8) % 3 == 1) {
                objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 8 / 1000;
                if ((objectSlots[i * 5 + 1] & 0xFF) > 8) {
                    objectSlots[i * 5 + 4] += sine(objectSlots[i * 5 + 1] >> 8) * 12 / 1000;
                    if (objectSlots[i * 5 + 4] - (sceneryIndices[1] + 100) > 4 && i < 8) {
                        if (objectSlots[i * 5 + 3] > playerPosX) {
                            // Shift binds looser than minus, so this is (12 - k) << 8 with k in
                            // 1..5. Directions 7..11 face left and 1..5 face right.
                            objectSlots[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                        } else {
                            objectSlots[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                        }
                    } else if (objectSlots[i * 5 + 4] - (sceneryIndices[1] + 100) >= -4) {
                        if (objectSlots[i * 5 + 3] > playerPosX) {
                            objectSlots[i * 5 + 1] = 3072;
                        } else {
                            objectSlots[i * 5 + 1] = 0;
                        }
                        objectSlots[i * 5 + 2] -= 256;
                        objectSlots[i * 5 + 4] = (short) (sceneryIndices[2] + 100);
                    }
                } else {
                    objectSlots[i * 5 + 4] -= sine(objectSlots[i * 5 + 1] >> 8) * 12 / 1000;
                    if (i >= 8) {
                        // Holding the timer at 0 keeps sprites 8 and up rising until y reaches
                        // 168.
                        objectSlots[i * 5 + 1] &= 0xff00;
                        if (objectSlots[i * 5 + 4] >= 168) {
                            objectSlots[i * 5 + 4] = 168;
                            objectSlots[i * 5 + 1] = 3072;
                            objectSlots[i * 5 + 2] = 1281;
                        }
                    }
                }
            } else if ((objectSlots[i * 5 + 2] >> 8) % 3 == 0) {
                objectSlots[i * 5 + 4] = (short) (sceneryIndices[2] + 100);
                objectSlots[i * 5 + 3] += cosine(objectSlots[i * 5 + 1] >> 8) * 4 / 1000;
                if ((objectSlots[i * 5 + 1] & 0xFF) % 2 == 0) {
                    // Toggles the step's low bit every other tick to animate the walk.
                    objectSlots[i * 5 + 2] ^= 1;
                }
                if (i >= 8) {
                    if (absolute(objectSlots[i * 5 + 3] - playerPosX) < 60) {
                        if (objectSlots[i * 5 + 3] > playerPosX) {
                            objectSlots[i * 5 + 1] = 3840;
                        } else {
                            objectSlots[i * 5 + 1] = 5376;
                        }
                        // 1025 is row 4, step 1. A nonzero step skips the launch branch and goes
                        // straight to flight.
                        objectSlots[i * 5 + 2] = 1025;
                    }
                } else if ((objectSlots[i * 5 + 1] & 0xFF) > 15) {
                    if (objectSlots[i * 5 + 3] > playerPosX) {
                        objectSlots[i * 5 + 1] = (short) (12 - (nextRandomLimit(5) + 1) << 8);
                    } else {
                        objectSlots[i * 5 + 1] = (short) (0 + (nextRandomLimit(5) + 1) << 8);
                    }
                    // 257 is row 1, step 0 after the launch branch increments it.
                    objectSlots[i * 5 + 2] = 257;
                }
            } else {
                objectSlots[i * 5 + 3] -= 12;
            }
            if (i < 8) {
                if (objectSlots[i * 5 + 3] < 12) {
                    objectSlots[i * 5 + 3] = 12;
                    // Bounces off x 12 and 228 by mirroring the direction as 12 - d, for example 3
                    // becomes 9. The timer byte is kept.
                    objectSlots[i * 5 + 1] = (short) ((12 - (objectSlots[i * 5 + 1] >> 8) << 8) + (objectSlots[i * 5 + 1] & 0xff));
                } else if (objectSlots[i * 5 + 3] > 228) {
                    objectSlots[i * 5 + 3] = 228;
                    objectSlots[i * 5 + 1] = (short) ((12 - (objectSlots[i * 5 + 1] >> 8) << 8) + (objectSlots[i * 5 + 1] & 0xff));
                }
                if (objectSlots[i * 5 + 4] < cameraY) {
                    objectSlots[i * 5 + 1] += 10;
                }
            }
        } else {
            // Also reached by live sprites when bossAwake is false and the frame is not 1281. Either
            // way the sprite rises and is removed at timer 4.
            if ((objectSlots[i * 5 + 0] & 0xff) == 0) {
                addScore(100);
            }
            if ((objectSlots[i * 5 + 2] >> 8) % 3 != 2) {
                if (i < 8) {
                    objectSlots[i * 5 + 2] = 512;
                } else {
                    objectSlots[i * 5 + 2] = 1280;
                }
                objectSlots[i * 5 + 1] &= 0xff00;
            }
            objectSlots[i * 5 + 4] -= 4;
            if ((objectSlots[i * 5 + 1] & 0xFF) == 4) {
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 12, 0);
                if (i < 8) {
                    addScore(1900);
                    bossAwake = false;
                }
                objectSlots[i * 5] = 0;
            }
        }
    }

    public void updateObject4031(int i) {
        if ((objectSlots[i * 5 + 0] & 0xFF) == 0) {
            // Pushing the timer to 50 makes the 2000 award happen once. Removal comes at 80.
            if ((objectSlots[i * 5 + 1] & 0xFF) < 50) {
                objectSlots[i * 5 + 1] = (short) ((objectSlots[i * 5 + 1] & 0xff00) + 50);
                addScore(2000);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) % 3 == 0) {
                spawnEffect(5, objectSlots[i * 5 + 3] + nextRandomLimit(3) * 8, objectSlots[i * 5 + 4] - nextRandomLimit(7) * 4, 12, 8);
            }
            if ((objectSlots[i * 5 + 1] & 0xFF) >= 80) {
                phaseNumber = 1;
                objectSlots[i * 5] = 0;
            }
        } else {
            objectSlots[i * 5 + 3] -= 6;
            if ((objectSlots[i * 5 + 1] & 0xFF) == 15) {
                int a1 = addEnemyBullet(4, objectSlots[i * 5 + 3] + extraObjectAnchors[extraObjectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 0], objectSlots[i * 5 + 4] + extraObjectAnchors[extraObjectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xFF] * 2 + 1], 12, 3, (byte) 1);
                if (a1 != -1) {
                    // Skipped when addObject returns -1.
                    enemyBullets[a1 * 5 + 2]++;
                }
                // Recoil: the net move is +4 on tick 15 and +2 on ticks 16..19.
                objectSlots[i * 5 + 3] += 10;
            } else if ((objectSlots[i * 5 + 1] & 0xFF) > 15 && (objectSlots[i * 5 + 1] & 0xFF) < 20) {
                objectSlots[i * 5 + 3] += 8;
            } else if ((objectSlots[i * 5 + 1] & 0xFF) >= difficultyParams[difficultyLevel][24]) {
                objectSlots[i * 5 + 1] &= 0xff00;
            }
            if (objectSlots[i * 5 + 3] < 190) {
                objectSlots[i * 5 + 3] = 190;
            }
        }
        // Runs after the firing lookup, so the shot uses this tick's step before the low bit
        // flips.
        objectSlots[i * 5 + 2] ^= 1;
    }

    public void updateObject4201(int slot) {
        int step = objectSlots[slot * 5 + 1] & 0xFF;
        if ((objectSlots[slot * 5 + 0] & 0xFF) == 0) {
            if (step <= 60) {
                addScore(2000);
                objectSlots[slot * 5 + 1] = (short) (15 * 256 + 60);
                for (int i = 0; i < 15; i++) {
                    if (i != 7) {
                        objectSlots[i * 5] &= 0xFF00;
                        // Addition binds before the shift, so the random value plus 7 fills the
                        // direction byte and the step byte is 0.
                        objectSlots[i * 5 + 1] = (short) (nextRandomLimit(11) + 7 << 8);
                    }
                }
            } else {
                // Debris is scattered around this slot in multiples of 4 px.
                spawnEffect(5,
                        objectSlots[slot * 5 + 3] + (2 - nextRandomLimit(5)) * 4,
                        objectSlots[slot * 5 + 4] + (2 - nextRandomLimit(5)) * 4,
                        9 + (2 - nextRandomLimit(5)), 12);
                // Heading 15 moves with the x sign reversed from every other heading.
                if (objectSlots[slot * 5 + 1] >> 8 == 15)
                    objectSlots[slot * 5 + 3] -= 10 * cosine(15) / 1000;
                else
                    objectSlots[slot * 5 + 3] += 10 * cosine(objectSlots[slot * 5 + 1] >> 8) / 1000;
                objectSlots[slot * 5 + 4] -= 6 * sine(objectSlots[slot * 5 + 1] >> 8) / 1000;
                // Below y 176 the heading becomes 10. Heading 7 past step 65, or x past 240, turns
                // it to 14. Both rewrite step to 60.
                if (objectSlots[slot * 5 + 4] > 176) {
                    objectSlots[slot * 5 + 1] = (short) (10 * 256 + 60);
                } else if (objectSlots[slot * 5 + 1] >> 8 == 7 && step > 65 || objectSlots[slot * 5 + 3] > 240) {
                    objectSlots[slot * 5 + 1] = (short) (14 * 256 + 60);
                }
            }
        } else {
            switch (objectSlots[slot * 5 + 2] & 0xFF) {
                case 0:
                    int cosA = cosine(step / 4);
                    int cosB = cosine(step / 4 + 1);
                    // Blends angles step/4 and step/4 + 1 by step % 4, moving a quarter angle unit
                    // per step around an ellipse centred at (132, 88) with radii 48 and 88. Step
                    // 48 reaches angle 12, half of the 24-unit circle.
                    objectSlots[slot * 5 + 3] = (short) (132 + ((cosA - cosB) * (4 - step % 4) / 4 + cosB) * 48 / 1000);
                    int sinA = sine(step / 4);
                    int sinB = sine(step / 4 + 1);
                    objectSlots[slot * 5 + 4] = (short) (88 - ((sinA - sinB) * (4 - step % 4) / 4 + sinB) * 88 / 1000);
                    if (step == 48) {
                        objectSlots[slot * 5 + 1] &= 0xFF00;  // step = 0
                        objectSlots[slot * 5 + 2]++;           // phase → 1
                    }
                    for (int i = 0; i < 15; i++) {
                        if (i == 7) continue;
                        int cycleStep, cell = i;
                        if (i > 7) cell -= 8;
                        if (step >= 7 && step <= 31 && step != 13 && (i >= 7 || step < 25 || step >= 31)) {
                            if (step >= 13 && (step < 19 || step >= 25 || i >= 7) && (step < 25 || step >= 31 || i <= 7)) {
                                if (step < 19 || step >= 19 && step < 25 && i > 7) {
                                    // cycleStep counts up from step 13 (1) to 18 (6), and holds 6
                                    // through 19..24.
                                    cycleStep = (step >= 19 ? 6 : step - 12);
                                    // Integer division sets the radius: cycleStep 1, 2, 3, 4, 5
                                    // gives 61, 31, 21, 16, 11. cycleStep 6 is pinned to 6.
                                    int amp = (cycleStep == 6 ? 6 : 12 / cycleStep * 5 + 1);
                                    // Java's % can go negative, so 24 is added before the final %
                                    // 24 to keep the angle in 0..23. For cell 6 and cycleStep 5,
                                    // 12 - 30 = -18, which becomes 6.
                                    objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] - amp - cosine((24 + (12 - cell * cycleStep) % 24) % 24) * amp / 1000);
                                    objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 + sine((24 + (12 - cell * cycleStep) % 24) % 24) * amp / 1000);
                                }
                            } else {
                                // cycleStep counts down toward the band's end: step 7 gives 6,
                                // step 12 gives 1.
                                cycleStep = (step < 13 ? 13 - step : (step < 25 ? 25 - step : 31 - step));
                                int amp = (cycleStep == 6 ? 6 : 12 / cycleStep * 5 + 1);
                                objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] + amp + cosine((12 + cell * cycleStep) % 24) * amp / 1000);
                                objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 - sine((12 + cell * cycleStep) % 24) * amp / 1000);
                            }
                        } else {
                            // Outside the curling steps the segments hang straight down, 15 px
                            // apart, starting 24 px below this slot.
                            objectSlots[i * 5 + 3] = objectSlots[slot * 5 + 3];
                            objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 24 + cell * 15);
                        }
                        if (i < 7) objectSlots[i * 5 + 3] -= 8;
                    }
                    break;
                case 1:
                    objectSlots[slot * 5 + 4] = (short) (88 - sine(step % 24) * 24 / 1000);
                    objectSlots[slot * 5 + 3] -= 2;
                    // At step 12 the pattern moves to case 2 and, on a random roll, spawns an
                    // entity here.
                    if (step == 12) {
                        objectSlots[slot * 5 + 1] &= 0xFF00;
                        objectSlots[slot * 5 + 2]++;
                        if (nextRandomLimit(difficultyParams[difficultyLevel][28]) == 0)
                            addEnemyBullet(4,
                                    (int) objectSlots[slot * 5 + 3], (int) objectSlots[slot * 5 + 4],
                                    12, 3, (byte) 1);
                    }
                    for (int i = 0; i < 7; i++) {
                        // Swing offsets for indices 0..6 are 8, 16, 24, 16, 8, 0, -8. They reach
                        // full size at step 6 and return to 0 at step 12.
                        int offset = (i > 2 ? (5 - i) * 8 : (1 + i) * 8);
                        if (step <= 6) {
                            objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] - offset * step / 6 - 8);
                        } else {
                            objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] - offset * (12 - step) / 6 - 8);
                        }
                        // Spreads the column evenly from 8 px below this slot down to y 184, with
                        // index 6 landing on 184.
                        objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 + (184 - (objectSlots[slot * 5 + 4] + 8)) * (i + 1) / 7);
                        // The second side, indices 8..14, follows the first 8 px to the right.
                        objectSlots[(i + 8) * 5 + 3] = (short) (objectSlots[i * 5 + 3] + 8);
                        objectSlots[(i + 8) * 5 + 4] = objectSlots[i * 5 + 4];
                    }
                    // Indices 33 and 73 are the x of slot 6 and slot 14, the bottom segment of
                    // each side. Both are pushed 8 px right after the loop has placed them.
                    objectSlots[33] += 8;
                    objectSlots[73] += 8;
                    break;
                case 2:
                    objectSlots[slot * 5 + 3] += 2;
                    objectSlots[slot * 5 + 4] = (short) (88 - sine(step * 2 % 24) * 24 / 1000);
                    // At step 60 both step and frame are cleared, returning to case 0. A roll may
                    // fire a shot aimed at the player.
                    if (step == 60) {
                        objectSlots[slot * 5 + 1] &= 0xFF00;
                        objectSlots[slot * 5 + 2] &= 0xFF00;
                        if (nextRandomLimit(difficultyParams[difficultyLevel][28]) == 0)
                            addEnemyBullet(2,
                                    (int) objectSlots[slot * 5 + 3], (int) objectSlots[slot * 5 + 4],
                                    directionSector(objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4],
                                            playerPosX, playerPosY), 1, (byte) -128);
                    }
                    if (step <= 3) {
                        for (int i = 0; i < 7; i++) {
                            objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] - i * 4 * step / 3);
                            objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 + (184 - (objectSlots[slot * 5 + 4] + 8)) * (i + 1) / 7);
                            objectSlots[(i + 8) * 5 + 3] = (short) (objectSlots[slot * 5 + 3] * 2 - objectSlots[i * 5 + 3]);
                            objectSlots[(i + 8) * 5 + 4] = objectSlots[i * 5 + 4];
                            objectSlots[i * 5 + 3] -= 8;
                        }
                    } else {
                        // t climbs 2 per step and wraps at 48: step 4 gives 0, 27 gives 46, 28
                        // gives 0 again.
                        int t = (step - 4) * 2 % 48;
                        for (int i = 0; i < 15; i++) {
                            if (i == 7) continue;
                            int seg, cell = i, pair = i / 8;
                            // the two sides swap roles for the second half of the cycle
                            seg = (t < 24 ? cell : (i < 7 ? cell + 8 : cell - 8));
                            if (seg < 7) {
                                if (seg == 6) {
                                    // The bottom segment is nudged from its last position rather
                                    // than placed, so its path accumulates frame by frame.
                                    if (t % 24 >= 12) {
                                        objectSlots[i * 5 + 3] += 4;
                                        objectSlots[i * 5 + 4] += 4;
                                    } else {
                                        objectSlots[i * 5 + 3] += 8;
                                        objectSlots[i * 5 + 4] -= 4;
                                    }
                                } else {
                                    if (seg < 3) {
                                        // At t % 24 = 0 the spread is -5 px per segment, at 6 it
                                        // is -4, and at 22 it is +4.
                                        int spread = (t % 24 < 6 ? (-5 - t % 24 / 2) * seg : (t % 24 / 2 - 7) * seg);
                                        objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] + spread);
                                        if (i < 7) objectSlots[i * 5 + 3] -= 8;
                                    } else {
                                        // Indices 3..5 are interpolated between index 2 and index
                                        // 6 (plus 4) of the same side, using whatever those hold
                                        // at this point of the loop.
                                        objectSlots[i * 5 + 3] = (short) (objectSlots[(pair * 8 + 2) * 5 + 3] +
                                                (objectSlots[(pair * 8 + 6) * 5 + 3] + 4 - objectSlots[(pair * 8 + 2) * 5 + 3]) * (seg - 2) / 4);
                                    }
                                    objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 +
                                            (objectSlots[(pair * 8 + 6) * 5 + 4] - (objectSlots[slot * 5 + 4] + 8)) * (seg + 1) / 7);
                                }
                            } else if (seg == 14) {
                                objectSlots[i * 5 + 3] -= 2;
                            } else {
                                if (i < 7) {
                                    // Segments 7..13 of the swapped run lie on a line from this
                                    // slot toward its side's bottom segment and down to y 184.
                                    objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] - 8 + (objectSlots[33] - 2 - objectSlots[slot * 5 + 3]) * (seg - 7) / 7);
                                } else {
                                    objectSlots[i * 5 + 3] = (short) (objectSlots[slot * 5 + 3] + (objectSlots[73] - 8 - 2 - objectSlots[slot * 5 + 3]) * (seg - 7) / 7);
                                }
                                objectSlots[i * 5 + 4] = (short) (objectSlots[slot * 5 + 4] + 8 + (184 - (objectSlots[slot * 5 + 4] + 8)) * (seg - 7) / 7);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean updateObject4202(int slot) {
        // While slot 7's state byte is 0, this slot flies along its heading. It rises for the
        // first 10 steps, falls after, and clears its step below y 184.
        if ((objectSlots[0x23] & 0xFF) == 0) {
            objectSlots[slot * 5 + 3] += cosine(objectSlots[slot * 5 + 1] >> 8) * 12 / 1000;
            if ((objectSlots[slot * 5 + 1] & 0xFF) < 10)
                objectSlots[slot * 5 + 4] -= absolute(sine(objectSlots[slot * 5 + 1] >> 8)) * 12 / 1000;
            else {
                objectSlots[slot * 5 + 4] += absolute(sine(objectSlots[slot * 5 + 1] >> 8)) * 12 / 1000;
                if (objectSlots[slot * 5 + 4] > 184) objectSlots[slot * 5 + 1] &= 0xFF00;
            }
            return false;
        }
        // 612 is 2 * 256 + 100.
        objectSlots[slot * 5] = 612;
        objectSlots[slot * 5 + 1] &= 0xFF00;
        return true;
    }

    // returns false once the ship has left the screen after being destroyed
    public boolean updateObject4401(int slot) {
        if ((objectSlots[slot * 5] & 0xFF) == 0) {
            if ((objectSlots[slot * 5 + 1] & 0xFF) < 100) {
                addScore(2500);
                // Step 100 keeps later calls in the flying-off branch below.
                objectSlots[slot * 5 + 1] = (short) (12 * 256 + 100);
                objectSlots[slot * 5 + 2] = 7 * 256;
                objectSlots[slot * 5 + 4] -= 20;
                // Clears whole state words of slots 1..13; slots 0 and 14 keep theirs.
                for (int i = 1; i < 14; i++)
                    objectSlots[i * 5] = 0;
            } else {
                objectSlots[slot * 5 + 3] -= 8;
                objectSlots[slot * 5 + 4] += 4;
                // Debris comes every third step. The y offset is 1 - r * 4, so r = 0, 1, 2 gives
                // 1, -3, -7.
                if ((objectSlots[slot * 5 + 1] & 0xFF) % 3 == 0)
                    spawnEffect(5, objectSlots[slot * 5 + 3], (short) (objectSlots[slot * 5 + 4] + (1 - nextRandomLimit(3) * 4)), 12, 12);
                if (objectSlots[slot * 5 + 3] < -50) {
                    phaseNumber++;
                    return false;
                }
            }
        } else {
            switch (objectSlots[slot * 5 + 2] >> 8) {
                case 0:
                    objectSlots[slot * 5 + 3] += cosine(objectSlots[slot * 5 + 1] >> 8) * 8 / 1000;
                    objectSlots[slot * 5 + 4] -= sine(objectSlots[slot * 5 + 1] >> 8) * 8 / 1000;
                    // Past x 150 the ship turns to heading 16 and its animation byte gains 4,
                    // entering case 4.
                    if (objectSlots[slot * 5 + 3] > 150) {
                        objectSlots[slot * 5 + 1] = 16 * 256;
                        objectSlots[slot * 5 + 2] += 256 * 4;
                    }
                    if ((objectSlots[slot * 5 + 1] & 0xFF) % 2 == 0)
                        spawnEffect(5, objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4], 15, 12);
                    break;
                case 4:
                    objectSlots[slot * 5 + 3] -= cosine(objectSlots[slot * 5 + 1] >> 8) * 4 / 1000;
                    objectSlots[slot * 5 + 4] -= sine(objectSlots[slot * 5 + 1] >> 8) * 8 / 1000;
                    if ((objectSlots[slot * 5 + 2] & 0xFF) != 3) {
                        objectSlots[(slot * 5 + 2)]++;
                        // Fires once, when the frame reaches 3, from the current frame's offset
                        // point mirrored by facing. 24 - direction reflects the heading
                        // vertically: 16 becomes 8.
                        if ((objectSlots[slot * 5 + 2] & 0xFF) == 3)
                            addObject(3,
                                    (short) (objectSlots[slot * 5 + 3] + (cosine(objectSlots[slot * 5 + 1] >> 8) < 0 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xFF] * 2 + 0]),
                                    (short) (objectSlots[slot * 5 + 4] + objectAnchors[objectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xFF] * 2 + 1]),
                                    -1, 24 - (objectSlots[slot * 5 + 1] >> 8), 1);
                    }
                    break;
                case 5:
                    if ((objectSlots[slot * 5 + 1] & 0xFF) < 3) {
                        objectSlots[slot * 5 + 3] += cosine(objectSlots[slot * 5 + 1] >> 8) * 4 / 1000;
                        objectSlots[slot * 5 + 4] += sine(objectSlots[slot * 5 + 1] >> 8) * 8 / 1000;
                    } else if ((objectSlots[slot * 5 + 1] & 0xFF) == 72) {
                        bossCounter++;
                        // The pattern resets on every second arrival at step 72, otherwise on a
                        // roll of 0.
                        if (bossCounter % 2 == 0 || nextRandomLimit(3) == 0) {
                            for (int i = 1; i < 14; i++)
                                objectSlots[i * 5] = 0;
                            // The extra mask bits lie above the short and are dropped when the
                            // compound assignment narrows back, so only the step byte is cleared.
                            objectSlots[slot * 5 + 1] &= 0xFFF00;
                            objectSlots[slot * 5 + 2] = 4 * 256;
                        }
                    } else if ((objectSlots[slot * 5 + 1] & 0xFF) > 6 * 13) {
                        objectSlots[slot * 5 + 2] = 5 * 256 + 1;
                        objectSlots[slot * 5 + 4] -= 8;
                        // This is an exact test. y falls 8 per step, so it stops only if y lands
                        // on 112.
                        if (objectSlots[slot * 5 + 4] == 112) {
                            if (playerPosX > objectSlots[slot * 5 + 3])
                                objectSlots[slot * 5 + 1] = 20 * 256;
                            else
                                objectSlots[slot * 5 + 1] = 16 * 256;
                            objectSlots[slot * 5 + 2] = 6 * 256;
                        }
                    } else {
                        if ((objectSlots[slot * 5 + 1] & 0xFF) % 2 == 0) {
                            int t = (objectSlots[slot * 5 + 1] & 0xFF) / 2;
                            int delta = -1;
                            // t is half the step and the pattern repeats every 11, so each list
                            // picks the same rotation frame at the same point of every lap.
                            if (t == 1 || t == 11 + 1 || t == 11 * 2 + 1 || t == 11 * 3 + 1)
                                delta = 4;
                            if (t == 3 || t == 11 + 3 || t == 11 * 2 + 3)
                                delta = 0;
                            if (t == 5 || t == 11 + 5 || t == 11 * 2 + 5)
                                delta = 1;
                            if (t == 8 || t == 11 + 8 || t == 11 * 2 + 8)
                                delta = 2;
                            if (t == 10 || t == 11 + 10 || t == 11 * 2 + 10)
                                delta = 3;
                            if (delta != -1) // update rotation frame
                                objectSlots[slot * 5 + 2] = (short) (256 * 5 + delta);
                            // reverse the direction at the end of each lap
                            if (t == 11 + 1 || t == 11 * 2 + 1 || t == 11 * 3 + 1)
                                objectSlots[slot * 5 + 1] = (short) ((24 - ((objectSlots[slot * 5 + 1] >> 8) + 12) % 24 << 8) + (objectSlots[slot * 5 + 1] & 0xFF));
                            // Folds the half-step counter into an angle index 0..12 for each lap.
                            // It runs forward or backward by lap and by whether the heading is 16,
                            // then orbits slot 1's position with radii 110 and 120.
                            if (t > 33) {
                                t -= 33;
                                if (objectSlots[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            } else if (t > 22) {
                                t -= 22;
                                if (objectSlots[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            } else if (t > 11) {
                                t = 23 - t;
                                if (objectSlots[slot * 5 + 1] >> 8 == 16)
                                    t = 12 - t;
                            } else {
                                if (objectSlots[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            }
                            objectSlots[slot * 5 + 3] = (short) (objectSlots[5 * 1 + 3] + cosine(t) * 110 / 1000);
                            objectSlots[slot * 5 + 4] = (short) (objectSlots[5 * 1 + 4] + sine(t) * 120 / 1000);
                        }
                    }
                    break;
                case 6:
                    if ((objectSlots[slot * 5 + 1] & 0xFF) > 5 && (objectSlots[slot * 5 + 1] & 0xFF) < 10)
                        objectSlots[(slot * 5 + 2)]++;
                    else if ((objectSlots[slot * 5 + 1] & 0xFF) == 10) {
                        addObject(4,
                                (short) (objectSlots[slot * 5 + 3] + (cosine(objectSlots[slot * 5 + 1] >> 8) < 0 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xFF] * 2 + 0]),
                                (short) (objectSlots[slot * 5 + 4] + objectAnchors[objectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xFF] * 2 + 1]),
                                -1, objectSlots[slot * 5 + 1] >> 8 == 16 ? 11 : 1, 1);
                    } else if ((objectSlots[slot * 5 + 1] & 0xFF) == 15)
                        objectSlots[slot * 5 + 2] = 6 * 256;
                    else if ((objectSlots[slot * 5 + 1] & 0xFF) > 15) {
                        // Same exact test: y must land on 208 in steps of 8.
                        if (objectSlots[slot * 5 + 4] == 208) {
                            if (objectSlots[slot * 5 + 3] > 120)
                                objectSlots[slot * 5 + 1] = 16 * 256 + 12;
                            else
                                objectSlots[slot * 5 + 1] = 20 * 256 + 12;
                            objectSlots[slot * 5 + 2] = 5 * 256 + 1;
                        } else
                            objectSlots[slot * 5 + 4] += 8;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    // places the slot on the line between slot 0's anchor point and slot 1
    public void updateObject4402(int slot) {
        // Runs only while slot 0's animation word is at most 6 * 256, as a signed short compare.
        if (objectSlots[2] <= 6 * 256) {
            int x = objectSlots[3] + (cosine(objectSlots[1] >> 8) < 0 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[2] >> 8][objectSlots[2] & 0xFF] * 2 + 0];
            int y = objectSlots[4] + objectAnchors[objectAnims[objectSlots[2] >> 8][objectSlots[2] & 0xFF] * 2 + 1];
            // Slot k sits (k - 1) / 13 of the way from the anchor to slot 1; slot 7 sits at 6/13.
            objectSlots[slot * 5 + 3] = (short) (x + (objectSlots[5 * 1 + 3] - x) * (slot - 1) / 13);
            objectSlots[slot * 5 + 4] = (short) (y + (objectSlots[5 * 1 + 4] - y) * (slot - 1) / 13);
            objectSlots[slot * 5 + 1] &= 0xFF00;
        }
    }

    public void updateObject4403(int slot) {
        // While slot 2's state word is 0, twelve shots go out with last argument 2..13.
        if (objectSlots[10] == 0) {
            for (int i = 0; i < 12; i++) {
                addObject(2, objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4], -1, 6, i + 2);
            }
        }
        if ((objectSlots[slot * 5 + 1] & 0xFF) == 8) {
            // On a 24-unit circle adding 12 turns the heading half around; this happens at step 8.
            objectSlots[slot * 5 + 1] = (short) ((((objectSlots[slot * 5 + 1] >> 8) + 12) % 24 << 8) + (objectSlots[slot * 5 + 1] & 0xFF));
        }
        if (objectSlots[slot * 5 + 4] != 88) {
            objectSlots[(slot * 5 + 2)]++;
            objectSlots[slot * 5 + 3] += cosine(objectSlots[slot * 5 + 1] >> 8) * 4 / 1000;
            objectSlots[slot * 5 + 4] -= sine(objectSlots[slot * 5 + 1] >> 8) * 6 / 1000;
            // Snaps to 88 because a step can carry y past it, while the check above needs exact
            // equality. Slot 0 is then moved to animation 5 with its step cleared.
            if ((objectSlots[slot * 5 + 1] & 0xFF) > 8 && objectSlots[slot * 5 + 4] >= 88) {
                objectSlots[slot * 5 + 4] = 88;
                spawnEffect(20, objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4], 6, 8);
                // Indices 1 and 2 are slot 0's direction/step word and animation word.
                objectSlots[1] &= 0xFF00;
                objectSlots[2] = 5 * 256;
            }
        } else {
            objectSlots[slot * 5 + 1] &= 0xFF00;
        }
    }

    public void updateObject4404(int slot) {
        objectSlots[(slot * 5 + 2)]++;
        objectSlots[slot * 5 + 3] += cosine(objectSlots[slot * 5 + 1] >> 8) * 12 / 1000;
        objectSlots[slot * 5 + 4] -= sine(objectSlots[slot * 5 + 1] >> 8) * 6 / 1000;
        if ((objectSlots[slot * 5 + 1] & 0xFF) == 8) {
            // Precedence gives (12 - direction) << 8, mirroring the heading left to right: 4
            // becomes 8.
            objectSlots[slot * 5 + 1] = (short) ((12 - (objectSlots[slot * 5 + 1] >> 8) << 8) + (objectSlots[slot * 5 + 1] & 0xFF));
        }
    }

    // ─── Enemy update routines ──────────────────────────────────
    // Each entity occupies 5 shorts in objectSlots: [0] health, [1] direction << 8 | timer,
    // [2] frame, [3] x, [4] y.

    public void updateObject4501(int idx) {
        bossCounter++;
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            bossAwake = true;
            // x swings around 176 with a period of 24 calls, because bossCounter rises on
            // every call. The /1000 treats sine as thousandths, so 1000 gives 184.
            objectSlots[idx * 5 + 3] = (short) (176 + sine(bossCounter % 24) * 8 / 1000);
            spawnEffect(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);
            spawnEffect(5, 176 + nextRandomLimit(4) * 8, 28 + nextRandomLimit(22) * 8, 12, 8);

            // Jumping the timer to 100 makes this test false while it stays at or above 100, so
            // the 8000 points are added once.
            if ((objectSlots[idx * 5 + 1] & 0xFF) < 100) {
                objectSlots[idx * 5 + 1] = 3172;
                addScore(8000);
            } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 200) {
                phaseNumber++;
                bossCounter = 0;
                objectSlots[idx * 5] = 0;
            }
            return;
        }

        if ((objectSlots[idx * 5 + 1] & 0xFF) < 11) {
            objectSlots[idx * 5 + 3] -= 4;
            return;
        }

        if (objectSlots[5] == 0) {
            if (objectSlots[idx * 5 + 3] >= 196) objectSlots[idx * 5 + 1] = 3082;
            if ((objectSlots[idx * 5 + 1] & 0xFF) < 16) objectSlots[idx * 5 + 3] -= 4;
            else {
                objectSlots[idx * 5 + 3] = (short) (176 + sine(bossCounter % 24) * 8 / 1000);
                if ((objectSlots[idx * 5 + 1] & 0xFF) > difficultyParams[difficultyLevel][30] && enemyBullets[0] == 0) {
                    // The frame's high byte picks the objectAnims row and its low byte the column.
                    // The result indexes an x/y pair in objectAnchors.
                    addEnemyBullet(6, objectSlots[idx * 5 + 3] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 0], objectSlots[idx * 5 + 4], nextRandomLimit(4), 5, (byte) 0xFFFFFF80);
                    objectSlots[idx * 5 + 1] = 3087;
                }
            }
        } else {
            // Word 0 is rewritten every tick while slot 1 is occupied, so damage only sticks once
            // slot 1 is empty.
            objectSlots[idx * 5] = (short) (256 + hitPointTable[5][1]);
            objectSlots[idx * 5 + 3] = (short) (200 + sine(bossCounter % 24) * 4 / 1000);

            if ((objectSlots[idx * 5 + 1] & 0xFF) > 100) {
                // difficultyParams[difficultyLevel][29] is a divisor here and in updateObject4503; zero would
                // throw ArithmeticException.
                if ((objectSlots[idx * 5 + 1] & 0xFF) % difficultyParams[difficultyLevel][29] == 0)
                    addEnemyBullet(110, objectSlots[idx * 5 + 3] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 0], objectSlots[idx * 5 + 4], nextRandomLimit(13), 2, (byte) 1);
                if ((objectSlots[idx * 5 + 1] & 0xFF) == 110) objectSlots[idx * 5 + 1] = 3082;
            }
        }
    }

    public void updateObject4502(int idx) {
        if (objectSlots[10] == 0 && objectSlots[15] == 0) {
            objectSlots[idx * 5] = 0;
        } else {
            objectSlots[idx * 5] = 612;
            objectSlots[idx * 5 + 3] = objectSlots[3];
            objectSlots[idx * 5 + 1] &= 65280;
            // Flipping the low bit every tick alternates two frames.
            objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] ^ 1);

            // The hit box comes from objectBoxes[12..15] offset by this slot's position, and is
            // tested only while playerCountdown is non-zero.
            if (playerCountdown != 0
                    && checkRectCollision(objectSlots[idx * 5 + 3] + objectBoxes[12], objectSlots[idx * 5 + 3] + objectBoxes[14],
                    objectSlots[idx * 5 + 4] + objectBoxes[13], objectSlots[idx * 5 + 4] + objectBoxes[15])) {
                beginDying();
            }
        }
    }

    public void updateObject4503(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            addScore(1000);
            spawnEffect(5, objectSlots[idx * 5 + 3] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 0], objectSlots[idx * 5 + 4] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 1], 6, 0);
            objectSlots[idx * 5] = 0;
        } else {
            objectSlots[idx * 5 + 3] = objectSlots[3];

            // Thresholds stagger by slot: slot 2 fires past 80 and slot 3 past 120.
            if ((objectSlots[idx * 5 + 1] & 0xFF) > idx * 40) {
                if ((objectSlots[idx * 5 + 1] & 0xFF) % difficultyParams[difficultyLevel][29] == 0) {
                    // The angle 6*idx - 3 gives 9 for slot 2 and 15 for slot 3.
                    addEnemyBullet(3,
                            objectSlots[idx * 5 + 3] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 0],
                            objectSlots[idx * 5 + 4] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 1],
                            6 * idx - 3, 2, (byte) (-128));
                }

                // The timer is one byte, so these thresholds only hold up to idx 6 (6*40 + 9 =
                // 249). The reset puts slot 2 at 0 and slot 3 at 40, so both wait 80 counts before
                // the next burst.
                if ((objectSlots[idx * 5 + 1] & 0xFF) >= idx * 40 + 9) {
                    objectSlots[idx * 5 + 1] = (short) (3072 + (idx - 2) * 40);
                }
            }
        }
    }

    public void updateObject5003(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            objectSlots[idx * 5] = 0;
            spawnEffect(17, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 6, 1);
            sceneryLayers[0][idx * 3] = -1;
            addScore(1000);

            // The whole word 0 of slots 0 to 4 must be zero; a leftover high byte keeps the count
            // from being set.
            if (objectSlots[0] == 0 && objectSlots[5] == 0 && objectSlots[10] == 0 && objectSlots[15] == 0 && objectSlots[20] == 0) {
                bossCounter = -1;
                setSoftKeys(2, -1);
            }
        } else if ((objectSlots[idx * 5 + 2] & 0xFF) == 0) {
            objectSlots[idx * 5 + 1] &= 65280;
        } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 10) {
            addObject(2, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1,
                    wrapAngle(directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY)),
                    10 + idx);
        }
    }

    public boolean updateObject5101(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            bossCounter--;
            // (4 - r)*12 centres the burst: r = 0 gives +48 and r = 8 gives -48.
            spawnEffect(5, objectSlots[idx * 5 + 3] + (4 - nextRandomLimit(9)) * 12, objectSlots[idx * 5 + 4] + (4 - nextRandomLimit(9)) * 12, 6, 0);
            // Counting down from -1 takes 80 calls to pass -80.
            if (bossCounter < -80) {
                changeMode(7);
                return true;
            }
        } else {
            // 336 is high byte 1 over health 80, rewritten every tick so hits do not accumulate.
            objectSlots[idx * 5] = 336;
            objectSlots[idx * 5 + 1] &= 65280;
        }
        return false;
    }

    public void updateObject5102(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            objectSlots[0] &= 65280;

            for (int i = 5; i < 19; i++) {
                if (objectSlots[i * 5] != 0) {
                    spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 0, 0);
                    objectSlots[i * 5] = 0;
                }
            }
            bossCounter = -1;
            objectSlots[idx * 5] = 0;
            addScore(8000);
        } else {
            if ((objectSlots[idx * 5 + 1] & 0xFF) == 30 || (objectSlots[idx * 5 + 1] & 0xFF) == 35)
                objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] + 1);
            else if ((objectSlots[idx * 5 + 1] & 0xFF) == 140 || (objectSlots[idx * 5 + 1] & 0xFF) == 145)
                objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] - 1);

            if ((objectSlots[idx * 5 + 1] & 0xFF) == 35 && objectSlots[25] == 0) {
                int dx = playerPosX - objectSlots[idx * 5 + 3];
                int dy = playerPosY - objectSlots[idx * 5 + 4];

                // The shot goes along the axis that dominates the offset to the player, and ties
                // go horizontal. Direction 0 is right, 12 left, 6 up and 18 down, because movement
                // uses y -= sine.
                if (dx >= absolute(dy)) {
                    addObject(3, (short) (objectSlots[idx * 5 + 3] + 52), objectSlots[idx * 5 + 4], -1, 0, 5);
                    objectSlots[27] = (short) (objectSlots[27] + 2);
                } else if (-dx >= absolute(dy)) {
                    addObject(3, (short) (objectSlots[idx * 5 + 3] - 52), objectSlots[idx * 5 + 4], -1, 12, 5);
                    objectSlots[27] = (short) (objectSlots[27] + 2);
                } else if (dy < 0) {
                    addObject(3, objectSlots[idx * 5 + 3], (short) (objectSlots[idx * 5 + 4] - 52), -1, 6, 5);
                } else {
                    addObject(3, objectSlots[idx * 5 + 3], (short) (objectSlots[idx * 5 + 4] + 52), -1, 18, 5);
                    objectSlots[27] = (short) (objectSlots[27] + 4);
                }

                if ((objectSlots[idx * 5 + 0] & 0xFF) <= 40)
                    objectSlots[26] += 100;
            } else if ((objectSlots[idx * 5 + 0] & 0xFF) <= hitPointTable[1][2] / 2 && (objectSlots[idx * 5 + 1] & 0xFF) == 40) {
                // The angle is a multiple of 6, so it is always an axis direction, spawned 52 px
                // from the centre.
                int angle = nextRandomLimit(4) * 6;
                addEnemyBullet(113, objectSlots[idx * 5 + 3] + cosine(angle) * 52 / 1000, objectSlots[idx * 5 + 4] - sine(angle) * 52 / 1000, angle, 2, (byte) (-128));
            }

            if ((objectSlots[idx * 5 + 1] & 0xFF) == 150) objectSlots[idx * 5 + 1] &= 65280;
        }
    }

    public boolean updateObject5103(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) return false;

        if ((objectSlots[idx * 5 + 1] & 0xFF) % 3 == 0) {
            int dir = objectSlots[idx * 5 + 1] >> 8;

            // Slot 6 only trails slot 7. It snaps onto slot 7 once bossCounter reaches 14, the
            // completed chain.
            if (idx == 6) {
                dir = wrapAngle(directionSector(objectSlots[(idx + 1) * 5 + 3], objectSlots[(idx + 1) * 5 + 4], objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4]));
                if (bossCounter == 14) {
                    objectSlots[idx * 5 + 3] = objectSlots[(idx + 1) * 5 + 3];
                    objectSlots[idx * 5 + 4] = objectSlots[(idx + 1) * 5 + 4];
                }
            } else if (((objectSlots[idx * 5 + 1] & 0xFF) < 34 && bossCounter < 11) || ((objectSlots[5] & 0xFF) <= 40 && (objectSlots[idx * 5 + 1] & 0xFF) > 100)) {
                byte moveDir = wrapAngle(directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY));

                if (moveDir != dir) {
                    // The turn is 3 of 24 sectors per step. +21 mod 24 is -3, so dir stays in
                    // 0..23 (22 + 3 wraps to 1).
                    if (compareDirection(dir, moveDir) == 1) dir = (dir + 3) % 24;
                    else dir = (dir + 21) % 24;
                    objectSlots[idx * 5 + 1] = (short) ((dir << 8) + (objectSlots[idx * 5 + 1] & 0xFF));
                }

                // Each step lays one segment sprite and moves 12 px. bossCounter counts
                // segments.
                if (bossCounter < 13) {
                    addObject(4, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1, 6, 6 + bossCounter);

                    if (bossCounter == 12) {
                        objectSlots[30] -= 256;
                        objectSlots[31] = (short) (objectSlots[31] + 2);
                        objectSlots[32] -= 256;
                    }

                    bossCounter++;
                    objectSlots[idx * 5 + 3] += cosine(dir) * 12 / 1000;
                    objectSlots[idx * 5 + 4] -= sine(dir) * 12 / 1000;
                } else {
                    bossCounter = 14;
                }

                // Above 200 the timer falls back to 102 and keeps dir, so the chase window repeats
                // without wrapping the byte.
                if ((objectSlots[idx * 5 + 1] & 0xFF) > 200) objectSlots[idx * 5 + 1] = (short) ((dir << 8) + 102);
            } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 48) {
                // For dir 7 to 17 the table x offset is used as is; otherwise it is negated.
                addEnemyBullet(112,
                        objectSlots[idx * 5 + 3] + (dir > 6 && dir < 18 ? 1 : -1) * objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 0],
                        objectSlots[idx * 5 + 4] + objectAnchors[objectAnims[objectSlots[idx * 5 + 2] >> 8][objectSlots[idx * 5 + 2] & 0xFF] * 2 + 1],
                        dir, 1, (byte) (-128));
            } else if ((objectSlots[idx * 5 + 1] & 0xFF) > 50) {
                // This collapses the chain: it jumps to slot bossCounter+5 and clears it. At 0
                // it clears slot 5 without moving.
                if (bossCounter != 0) {
                    dir = wrapAngle(directionSector(objectSlots[(bossCounter + 5) * 5 + 3], objectSlots[(bossCounter + 5) * 5 + 4], objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4]));
                    objectSlots[idx * 5 + 1] = (short) ((dir << 8) + (objectSlots[idx * 5 + 1] & 0xFF));
                    objectSlots[idx * 5 + 3] = objectSlots[(bossCounter + 5) * 5 + 3];
                    objectSlots[idx * 5 + 4] = objectSlots[(bossCounter + 5) * 5 + 4];
                }

                // With bossCounter at 14 this clears slot 19, so objectSlots needs at least
                // 100 entries.
                objectSlots[(bossCounter + 5) * 5] = 0;
                if (bossCounter != 0) bossCounter--;
            }

            // Frame low byte from dir: 0 and 12 give 2, 3 and 9 give 1, 15 and 21 give 3, 6 gives
            // 0, any other value gives 4. The high byte is kept.
            if (dir != 0 && dir != 12) {
                if (dir == 3 || dir == 9) {
                    objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 1);
                } else if (dir == 21 || dir == 15) {
                    objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 3);
                } else if (dir == 6) {
                    objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 0);
                } else {
                    objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 4);
                }
            } else {
                objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 65280) + 2);
            }
        }

        return true;
    }

    public void updateObject5104(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            addScore(800);

            for (int i = 5; i < 6 + bossCounter && i < 19; i++) {
                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 0, 0);
                objectSlots[i * 5] = 0;
            }

            bossCounter = 0;
            // If nextRandomLimit(7) spans 0..6, type 1 is twice as likely as types 2 to 6.
            int type = nextRandomLimit(7) + 1;
            if (type == 7) type = 1;
            spawnPickup(type, objectSlots[28], objectSlots[29], 6, type + 2);
        } else if (objectSlots[idx * 5 + 0] >> 8 == 4) {
            objectSlots[idx * 5 + 1] &= 65280;

            // Segments move only when the chain is complete (14) and slot 5's timer is above 100,
            // on every third count.
            if ((objectSlots[26] & 0xFF) > 100 && (objectSlots[26] & 0xFF) % 3 == 0 && bossCounter == 14) {
                // Slot 18 takes slot 5's spot and then pushes slot 5 12 px along slot 5's
                // direction. The others take the next slot's spot, so the chain trails slot 5.
                if (idx == 18) {
                    objectSlots[idx * 5 + 3] = objectSlots[28];
                    objectSlots[idx * 5 + 4] = objectSlots[29];
                    objectSlots[28] += cosine(objectSlots[26] >> 8) * 12 / 1000;
                    objectSlots[29] -= sine(objectSlots[26] >> 8) * 12 / 1000;
                } else {
                    objectSlots[idx * 5 + 3] = objectSlots[(idx + 1) * 5 + 3];
                    objectSlots[idx * 5 + 4] = objectSlots[(idx + 1) * 5 + 4];
                }
            }
        }
    }

    public void updateObject6001(int idx) {
        // Past cameraX 2024 with phaseNumber 0 or 1 the walker is retired without score. The slot is not
        // freed but rewritten to high byte 5, health 0, frame high byte 4.
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0 || (cameraX >= 2024 && phaseNumber < 2)) {
            if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) addScore(60);
            objectSlots[idx * 5] = 1280;
            objectSlots[idx * 5 + 1] &= 65280;
            objectSlots[idx * 5 + 2] = 1024;
            return;
        }

        if (objectSlots[idx * 5 + 1] >> 8 == 0) objectSlots[idx * 5 + 3] += 4;
        else if (objectSlots[idx * 5 + 1] >> 8 == 12) objectSlots[idx * 5 + 3] -= 4;

        // Frame low byte 4 is the airborne state; the walk cycle below wraps at 4, so walking
        // never produces it.
        if ((objectSlots[idx * 5 + 2] & 0xFF) == 4) {
            if (phaseNumber == 3) {
                objectSlots[idx * 5 + 4] += 8;
                if (isSolid(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4])) {
                    objectSlots[idx * 5 + 1] = (playerPosX > objectSlots[idx * 5 + 3]) ? (short) 0 : (short) 3072;
                    objectSlots[idx * 5 + 2] = 0;
                }
            } else if ((objectSlots[idx * 5 + 1] & 0xFF) > 6) {
                objectSlots[idx * 5 + 4] += 8;
                if (isSolid(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4])) {
                    // Snaps to the 8 px grid, e.g. 205 becomes 200.
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] & 0xFFF8);
                    // A solid cell above means a wall, so this tick's 4 px step is undone.
                    if (isSolid(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4] - 8)) objectSlots[idx * 5 + 3] -= (objectSlots[idx * 5 + 1] >> 8 == 0) ? 4 : -4;
                    else {
                        objectSlots[idx * 5 + 1] &= 65280;
                        objectSlots[idx * 5 + 2] &= 65280;
                        int hit = slopeTypeAt(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 1] >> 8, true);
                        if (hit == 1) {
                            // Landing on a slope: for x%16 = 6 this adds 5.
                            objectSlots[idx * 5 + 4] += 8 - (objectSlots[idx * 5 + 3] % 16) / 2;
                        } else if (hit == 2) {
                            if (objectSlots[idx * 5 + 3] % 16 == 0) objectSlots[idx * 5 + 4] += 8;
                            else objectSlots[idx * 5 + 4] += (objectSlots[idx * 5 + 3] % 16) / 2;
                        }
                    }
                }
            } else {
                objectSlots[idx * 5 + 4] -= 8;
            }
        } else {
            objectSlots[idx * 5 + 2]++;
            if ((objectSlots[idx * 5 + 2] & 0xFF) == 4) objectSlots[idx * 5 + 2] &= 65280;

            int hit = slopeTypeAt(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 1] >> 8, false);
            // On slope tiles y moves 2 px per step; type 1 rises going right and type 2 rises
            // going left.
            if (hit == 1) objectSlots[idx * 5 + 4] += (objectSlots[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (hit == 2) objectSlots[idx * 5 + 4] -= (objectSlots[idx * 5 + 1] >> 8 == 0) ? -2 : 2;
            else if (!isSolid(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4])) {
                // No ground underfoot switches the walker to airborne with timer 0.
                objectSlots[idx * 5 + 1] &= 65280;
                objectSlots[idx * 5 + 2] = (short) 4;
            }
        }
    }

    public void updateObject6002(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
            objectSlots[idx * 5] = 0;
            addScore(500);
        } else {
            if ((objectSlots[idx * 5 + 1] & 0xFF) > 30 && (objectSlots[idx * 5 + 1] & 0xFF) < 49 && (objectSlots[idx * 5 + 1] & 0xFF) % 3 == 0) objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] ^ 1);
            else if ((objectSlots[idx * 5 + 1] & 0xFF) == difficultyParams[difficultyLevel][32]) objectSlots[idx * 5 + 1] &= 65280;

            if ((objectSlots[idx * 5 + 1] & 0xFF) == 39) {
                addObject(3, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1, 18, 8);
                addObject(3, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1, 9, 8);
                addObject(3, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], -1, 3, 8);
            }
        }
    }

    public void updateObject6003(int idx) {
        // Unlike the walker, it is removed past 2024 whatever phaseNumber is. Score is given only if it was
        // killed.
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0 || cameraX >= 2024) {
            if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) addScore(100);
            spawnEffect(6, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
            objectSlots[idx * 5] = 0;
        } else {
            objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] ^ 1);

            if ((objectSlots[idx * 5 + 1] & 0xFF) < 15) {
                objectSlots[idx * 5 + 3] += cosine(objectSlots[idx * 5 + 1] >> 8) * 4 / 1000;
                objectSlots[idx * 5 + 4] -= sine(objectSlots[idx * 5 + 1] >> 8) * 4 / 1000;
            } else {
                // At 15 and 60 it re-aims and the timer returns to 15, so counts 16 to 30 hold
                // still and 31 to 59 move 6 px.
                if ((objectSlots[idx * 5 + 1] & 0xFF) == 15 || (objectSlots[idx * 5 + 1] & 0xFF) == 60) objectSlots[idx * 5 + 1] = (short) ((directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY) << 8) + 15);
                else if ((objectSlots[idx * 5 + 1] & 0xFF) > 30) {
                    objectSlots[idx * 5 + 3] += cosine(objectSlots[idx * 5 + 1] >> 8) * 6 / 1000;
                    objectSlots[idx * 5 + 4] -= sine(objectSlots[idx * 5 + 1] >> 8) * 6 / 1000;
                }
            }
        }
    }

    public void updateObject6004(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
            objectSlots[idx * 5] = 0;
            addScore(100);
        } else {
            objectSlots[idx * 5 + 2]++;
            if ((objectSlots[idx * 5 + 2] & 0xFF) == 8) objectSlots[idx * 5 + 2] &= 65280;

            if (objectSlots[idx * 5 + 1] >> 8 == 18) {
                objectSlots[idx * 5 + 4] += 3;
                if (objectSlots[idx * 5 + 4] > cameraY + 180) objectSlots[idx * 5 + 1] = 3072;
            } else if (objectSlots[idx * 5 + 1] >> 8 == 12 || playerCountdown != 0) {
                objectSlots[idx * 5 + 3] -= 2;
                objectSlots[idx * 5 + 4] += 2;
                if ((objectSlots[idx * 5 + 1] & 0xFF) > 8) objectSlots[idx * 5 + 1] = 2304;
            } else {
                objectSlots[idx * 5 + 1] &= 65280;
                int angle = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY);
                // Integer division truncates, so a component below 334 thousandths adds nothing.
                objectSlots[idx * 5 + 3] += (cosine(angle) * 3) / 1000;
                objectSlots[idx * 5 + 4] -= (sine(angle) * 3) / 1000;
            }
        }
    }

    public void updateObject6107(int spriteIndex) {
        // A sprite also ends, without score, once sprite 0's low byte is zero while bossAwake is
        // set.
        if ((objectSlots[spriteIndex * 5 + 0] & 255) != 0 && ((objectSlots[0] & 255) != 0 || !bossAwake)) {
            // The low counter byte drives a cycle based on difficultyParams[difficultyLevel][33]. The step goes
            // up at base and base+5, the sprite fires at base+10, the step goes down at base+15
            // and base+20, and the counter resets at base+30. The step therefore nets to zero.
            if ((objectSlots[spriteIndex * 5 + 1] & 255) != difficultyParams[difficultyLevel][33] && (objectSlots[spriteIndex * 5 + 1] & 255) != difficultyParams[difficultyLevel][33] + 5) {
                if ((objectSlots[spriteIndex * 5 + 1] & 255) != difficultyParams[difficultyLevel][33] + 15 && (objectSlots[spriteIndex * 5 + 1] & 255) != difficultyParams[difficultyLevel][33] + 20) {
                    if ((objectSlots[spriteIndex * 5 + 1] & 255) == difficultyParams[difficultyLevel][33] + 10) {

                        // The new sprite's type and path row are two above this sprite's, and its
                        // y offset comes from the current path point.
                        addObject((objectSlots[spriteIndex * 5 + 0] >> 8) + 2, objectSlots[spriteIndex * 5 + 3],
                                  (short) (objectSlots[spriteIndex * 5 + 4] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 1]),
                                  (objectSlots[spriteIndex * 5 + 2] >> 8) + 2, 12, 8);
                    } else if ((objectSlots[spriteIndex * 5 + 1] & 255) == difficultyParams[difficultyLevel][33] + 30) {

                        objectSlots[spriteIndex * 5 + 1] &= 65280;
                    }
                } else {

                    objectSlots[spriteIndex * 5 + 2]--;
                }
            } else {

                objectSlots[spriteIndex * 5 + 2]++;
            }
        } else {
            // A low byte of 3 marks the death as handled, so the score and burst happen once. The
            // row in the high byte is kept.
            if ((objectSlots[spriteIndex * 5 + 2] & 255) != 3) {
                if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {
                    addScore(500);
                }

                objectSlots[spriteIndex * 5] &= 65280;
                spawnEffect(5, objectSlots[spriteIndex * 5 + 3], objectSlots[spriteIndex * 5 + 4], 0, 0);
                objectSlots[spriteIndex * 5 + 2] = (short) ((objectSlots[spriteIndex * 5 + 2] & 65280) + 3);
            }
            objectSlots[spriteIndex * 5 + 1] &= 65280;
        }
    }

    public void updateObject6109(int spriteIndex) {
        if ((objectSlots[spriteIndex * 5 + 0] & 255) != 0 && ((objectSlots[0] & 255) != 0 || !bossAwake)) {
            if ((objectSlots[spriteIndex * 5 + 2] & 255) == 0) {
                // Type 9 first lowers y, then raises it to 696. Other types mirror this and settle
                // at 552.
                if (objectSlots[spriteIndex * 5 + 0] >> 8 == 9) {
                    if ((objectSlots[spriteIndex * 5 + 1] & 255) < 3) {
                        objectSlots[spriteIndex * 5 + 4] -= 8;
                    } else if (objectSlots[spriteIndex * 5 + 4] == 696) {
                        objectSlots[spriteIndex * 5 + 2]++;
                    } else {
                        objectSlots[spriteIndex * 5 + 4] += 8;
                    }
                } else if ((objectSlots[spriteIndex * 5 + 1] & 255) < 3) {
                    objectSlots[spriteIndex * 5 + 4] += 8;
                } else if (objectSlots[spriteIndex * 5 + 4] == 552) {
                    objectSlots[spriteIndex * 5 + 2]++;
                } else {
                    objectSlots[spriteIndex * 5 + 4] -= 8;
                }
            } else {
                if (objectSlots[spriteIndex * 5 + 4] == 552 || objectSlots[spriteIndex * 5 + 4] == 696) {
                    objectSlots[spriteIndex * 5 + 2]++;
                }
                // Wraps the path step from 5 back to 1, so the frame cycles 1..4 once settled.
                if ((objectSlots[spriteIndex * 5 + 2] & 255) == 5) {
                    objectSlots[spriteIndex * 5 + 2] -= 4;
                }
                if (objectSlots[spriteIndex * 5 + 0] >> 8 == 9) {

                    if (objectSlots[spriteIndex * 5 + 4] != 696) {
                        objectSlots[spriteIndex * 5 + 4] += 8;
                    }

                } else if (objectSlots[spriteIndex * 5 + 3] == playerPosX + 56 && nextRandomLimit(3) > 0) {

                    // Subtracting 256 lowers the high byte by one, in both slot 0 and the path row
                    // in slot 2.
                    objectSlots[spriteIndex * 5] -= 256;
                    objectSlots[spriteIndex * 5 + 2] -= 256;
                    objectSlots[spriteIndex * 5 + 4] += 32;
                }
            }
            // Every live tick moves x 4 left, whichever branch ran.
            objectSlots[spriteIndex * 5 + 3] -= 4;
        } else {
            if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {
                addScore(100);
            }
            spawnEffect(5, objectSlots[spriteIndex * 5 + 3], objectSlots[spriteIndex * 5 + 4], 0, 0);
            objectSlots[spriteIndex * 5] = 0;
        }
    }

    public void updateObject6112(int spriteIndex) {

        // Setting the low four bits keeps slot 0's low byte nonzero, so this sprite never reads as
        // dead.
        objectSlots[spriteIndex * 5] |= 15;
        // Climbing stops after 20 counter ticks or once y is no longer above 512. After that, y
        // grows 8 per tick.
        if ((objectSlots[spriteIndex * 5 + 1] & 255) < 20 && objectSlots[spriteIndex * 5 + 4] > 512) {
            // Sine and cosine results are divided by 1000; a cosine of 500 moves x by 5. The +6
            // still lowers y by 6 when the sine is zero.
            objectSlots[spriteIndex * 5 + 3] += cosine(objectSlots[spriteIndex * 5 + 1] >> 8) * 10 / 1000;
            objectSlots[spriteIndex * 5 + 4] -= sine(objectSlots[spriteIndex * 5 + 1] >> 8) * 4 / 1000 + 6;
        } else {
            objectSlots[spriteIndex * 5 + 4] += 8;
        }
        // Toggling bit 0 alternates between two frames each tick.
        objectSlots[spriteIndex * 5 + 2] ^= 1;
    }

    public void updateObject6113(int spriteIndex) {
        // After counter 5 the vertical motion reverses sign, and its factor changes from 6 to 8.
        if ((objectSlots[spriteIndex * 5 + 1] & 255) > 5) {
            objectSlots[spriteIndex * 5 + 4] += sine(objectSlots[spriteIndex * 5 + 1] >> 8) * 8 / 1000;
        } else {
            objectSlots[spriteIndex * 5 + 4] -= sine(objectSlots[spriteIndex * 5 + 1] >> 8) * 6 / 1000;
        }
        objectSlots[spriteIndex * 5 + 3] += cosine(objectSlots[spriteIndex * 5 + 1] >> 8) * 8 / 1000;
    }

    public void updateObject6031(int spriteIndex) {
        if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {
            // The death sequence runs until bossCounter passes 30. This count is shared with
            // updateObject6111 and updateObject6202.
            bossCounter++;
            screenShaking = true;
            spawnEffect(5, objectSlots[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, objectSlots[spriteIndex * 5 + 4], 6, 8);
            if (bossCounter > 30) {

                addScore(2000);
                objectSlots[spriteIndex * 5] = 0;
                screenShaking = false;
                bossAwake = false;
                unloadBoss();
            }
        } else {
            // The cycle is 70 ticks. The frame flips on even ticks, the step rises by 2 at 40,
            // shots fire at 45, 50, 55, 60 and 65, and at 70 the counter resets and the step drops
            // by 2.
            if ((objectSlots[spriteIndex * 5 + 1] & 255) % 2 == 0) {
                objectSlots[spriteIndex * 5 + 2] ^= 1;
            }
            if ((objectSlots[spriteIndex * 5 + 1] & 255) == 40) {

                objectSlots[spriteIndex * 5 + 2] += 2;
            } else if ((objectSlots[spriteIndex * 5 + 1] & 255) == 70) {

                objectSlots[spriteIndex * 5 + 1] &= 65280;
                objectSlots[spriteIndex * 5 + 2] -= 2;
            } else if ((objectSlots[spriteIndex * 5 + 1] & 255) > 40 && (objectSlots[spriteIndex * 5 + 1] & 255) % 5 == 0) {
                addObject(4, (short) (objectSlots[spriteIndex * 5 + 3] + extraObjectAnchors[extraObjectAnims[0][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 0]), (short) (objectSlots[spriteIndex * 5 + 4] + extraObjectAnchors[extraObjectAnims[0][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 1]), -1, nextRandomLimit(2) == 0 ? 18 : 12, 8);
            }
        }
    }

    public void updateObject6106(int spriteIndex) {
        if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {
            screenShaking = true;
            spawnEffect(5, objectSlots[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, objectSlots[spriteIndex * 5 + 4], 6, 8);
            if ((objectSlots[spriteIndex * 5 + 1] & 255) == 30) {

                addScore(2000);
                objectSlots[spriteIndex * 5] = 0;
                screenShaking = false;
                bossAwake = false;
            }
        } else {
            objectSlots[spriteIndex * 5 + 2] ^= 1;
            // Because the counter resets on every live tick, the death branch's count to 30 starts
            // from zero at death.
            objectSlots[spriteIndex * 5 + 1] &= 65280;
        }
    }

    public void updateObject6111(int spriteIndex) {
        if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {

            // Below counter 10, y drops 2 per tick; after that it grows 4 per tick. Debris spawns
            // until y reaches 808, and the sprite clears once y passes 880.
            objectSlots[spriteIndex * 5 + 2] = 7;
            if ((objectSlots[spriteIndex * 5 + 1] & 255) < 10) {
                objectSlots[spriteIndex * 5 + 4] -= 2;
            } else {
                objectSlots[spriteIndex * 5 + 4] += 4;
            }
            if (objectSlots[spriteIndex * 5 + 4] < 808) {

                // Splashes at y 704 begin once y + 24 passes 704.
                if (objectSlots[spriteIndex * 5 + 4] + 24 > 704) {

                    addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                    addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                }
                // The burst's y is capped at 712.
                spawnEffect(5, objectSlots[spriteIndex * 5 + 3] + nextRandomLimit(8) * 8, objectSlots[spriteIndex * 5 + 4] > 712 ? 712 : (int) objectSlots[spriteIndex * 5 + 4], 6, 8);
            } else if (objectSlots[spriteIndex * 5 + 4] > 880) {

                addScore(2000);
                bossAwake = false;
                objectSlots[spriteIndex * 5] = 0;
            }
        } else {

            bossCounter++;
            objectSlots[spriteIndex * 5 + 1] &= 65280;

            // bossCounter is raised before any phase test, so every threshold here is this
            // tick's count. Below 48 the boss emerges, 48..99 it pushes, 100..189 it fires,
            // 190..237 it sinks, 238..270 it leaps, and above 270 it restarts at 48.
            if (bossCounter < 48) {

                screenShaking = true;
                if (bossCounter > 23) {

                    // Counts 24..47 lower y by 24 × 4 = 96, and the 24 ticks at counts 190..213
                    // add it back.
                    objectSlots[spriteIndex * 5 + 4] -= 4;
                }

                addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                // Jumping to 240 skips the push and fire phases. The next tick counts 241, and
                // counts 241..255 raise the sprite 15 × 8 = 120, which counts 256..270 take back.
                if (bossCounter == 47 && (objectSlots[spriteIndex * 5 + 0] & 255) <= hitPointTable[1][11] / 2) {
                    bossCounter = 240;
                }
            } else if (bossCounter < 100) {

                screenShaking = false;
                // Counts 54..73 and 80..99 are 20 ticks each at 6 per tick, so x ends where the
                // push phase began.
                if ((bossCounter > 53 && bossCounter < 74) || bossCounter > 79) {
                    screenShaking = true;
                    objectSlots[spriteIndex * 5 + 2] ^= 1;
                    if (bossCounter > 79) {

                        objectSlots[spriteIndex * 5 + 3] += 6;
                        // A player carried along by the boss dies once pushed past cameraX + 216.
                        if (insideObjectOutline(playerPosX, playerPosY)) {
                            playerPosX += 6;
                            if (playerPosX > cameraX + 216) {
                                beginDying();
                            }
                        }
                    } else {

                        objectSlots[spriteIndex * 5 + 3] -= 6;
                        if (insideObjectOutline(playerPosX, playerPosY)) {
                            playerPosX -= 6;
                            if (playerPosX < cameraX + 24) {
                                beginDying();
                            }
                        }
                    }

                    addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                    addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                }
            } else if (bossCounter < 190) {

                screenShaking = false;
                if (bossCounter == 107) {

                    // The step changes in this phase add to zero (+3, three +1, three −1, −3), so
                    // the path step is back where it started by count 189.
                    objectSlots[spriteIndex * 5 + 2] += 3;
                } else if (bossCounter == 110 || bossCounter == 150 || bossCounter == 155) {

                    objectSlots[spriteIndex * 5 + 2]++;
                } else if (bossCounter > 125 && bossCounter < 135) {

                    addObject(12, (short) (objectSlots[spriteIndex * 5 + 3] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 0]), (short) (objectSlots[spriteIndex * 5 + 4] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 1]), 1, 6 + nextRandomLimit(6), 8);
                } else if (bossCounter > 155 && bossCounter < 165) {

                    // Only count 156 aims at the player; counts 157..164 reuse the high byte of
                    // enemyBullets[1].
                    int target = enemyBullets[1] >> 8;
                    if (bossCounter == 156) {
                        target = directionSector(objectSlots[spriteIndex * 5 + 3] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 0], objectSlots[spriteIndex * 5 + 4] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 1], playerPosX, playerPosY);
                    }
                    int newSlot = addEnemyBullet(7, objectSlots[spriteIndex * 5 + 3] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 0], objectSlots[spriteIndex * 5 + 4] + objectAnchors[objectAnims[objectSlots[spriteIndex * 5 + 2] >> 8][objectSlots[spriteIndex * 5 + 2] & 255] * 2 + 1], target, 6, (byte) -128);
                    // 1536 is 6 << 8, so the high byte is 6 and the low byte is 0, 1 or 2 from
                    // gameTick.
                    enemyBullets[newSlot * 5 + 2] = (short) (1536 + gameTick % 3);
                } else if (bossCounter == 180 || bossCounter == 183 || bossCounter == 186) {

                    objectSlots[spriteIndex * 5 + 2]--;
                } else if (bossCounter == 189) {

                    objectSlots[spriteIndex * 5 + 2] -= 3;
                    if ((objectSlots[spriteIndex * 5 + 0] & 255) > hitPointTable[1][11] / 2) {
                        // Setting 47 makes the next tick start the push phase at 48 again.
                        bossCounter = 47;
                    }
                }
            } else if (bossCounter < 238) {

                screenShaking = true;
                if (bossCounter < 214) {

                    objectSlots[spriteIndex * 5 + 4] += 4;
                }

                addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);

                addObject(13, (short) (objectSlots[spriteIndex * 5 + 3] - 48 + nextRandomLimit(11) * 8), (short) 704, 2, nextRandomLimit(11) + 1, 8);
                if (bossCounter == 237) {
                    // Restarting at 0 re-enters the emerge phase, with x re-picked in steps of 30
                    // from 2760.
                    bossCounter = 0;
                    objectSlots[spriteIndex * 5 + 3] = (short) (2760 + nextRandomLimit(4) * 30);
                }
            } else if (bossCounter > 270) {
                // Setting 47 makes the next tick start the push phase at 48.
                bossCounter = 47;
                objectSlots[spriteIndex * 5 + 2] = 0;
            } else {

                if (bossCounter == 270) {
                    objectSlots[spriteIndex * 5 + 3] = 2880;
                } else {
                    // Moves x by 1/(270 - count) of the remaining gap to 2880, so x lands exactly
                    // on 2880 at count 270. Count 270 sets x directly because the divisor would be
                    // zero there. Example: x 2760 at count 250 moves 120/20 = 6.
                    objectSlots[spriteIndex * 5 + 3] += (2880 - objectSlots[spriteIndex * 5 + 3]) / (270 - bossCounter);
                }
                if (bossCounter < 256) {

                    objectSlots[spriteIndex * 5 + 4] -= 8;
                    objectSlots[spriteIndex * 5 + 2] = 2;

                    if (insideObjectOutline(playerPosX, playerPosY)) {

                        // Pushed within 64 of the camera top, the player dies instead of moving
                        // up.
                        if (playerPosY - 8 < cameraY + 64) {
                            playerPosY += 8;
                            beginDying();
                        } else {
                            playerPosY -= 8;
                        }
                    }
                } else {

                    objectSlots[spriteIndex * 5 + 4] += 8;
                    if (objectSlots[spriteIndex * 5 + 2] == 0) {
                        objectSlots[spriteIndex * 5 + 2] = 2;
                    } else {
                        objectSlots[spriteIndex * 5 + 2] = 0;
                    }
                    if (insideObjectOutline(playerPosX, playerPosY - 24)) {
                        beginDying();
                    }
                }
            }
        }
    }

    // Checks whether a point lies inside the stepped outline of the first sprite.
    public boolean insideObjectOutline(int x, int y) {
        // While playerDead is set, no point counts as a hit.
        if (playerDead) {
            return false;
        }

        short heroX = objectSlots[3];
        short heroY = objectSlots[4];

        // The bands run top to bottom and widen: the x spans are 40, 48, 80 and 96, then 104 or
        // 112 for the 24 rows below y.
        if (x >= heroX - 32 && x <= heroX + 8 && y >= heroY - 64 && y <= heroY - 56) {
            return true;
        }
        if (x >= heroX - 40 && x <= heroX + 8 && y >= heroY - 56 && y <= heroY - 40) {
            return true;
        }
        if (x >= heroX - 40 && x <= heroX + 40 && y >= heroY - 40 && y <= heroY - 16) {
            return true;
        }
        if (x >= heroX - 48 && x <= heroX + 48 && y >= heroY - 16 && y <= heroY) {
            return true;
        }
        // Frame 1 trims 8 from the left of the lowest band.
        if ((objectSlots[2] & 255) == 1) {

            if (x >= heroX - 56 && x <= heroX + 48 && y >= heroY && y <= heroY + 24) {
                return true;
            }
        } else if (x >= heroX - 64 && x <= heroX + 48 && y >= heroY && y <= heroY + 24) {
            return true;
        }

        return false;
    }

    public void updateObject6201(int spriteIndex) {
        if ((objectSlots[0] & 255) == 0) {
            objectSlots[spriteIndex * 5] = 0;
        } else {
            // Setting the low byte to 64 each tick, with the high byte kept, keeps this sprite
            // alive while sprite 0's low byte is nonzero.
            objectSlots[spriteIndex * 5] = (short) ((objectSlots[spriteIndex * 5] & 65280) + 64);
            objectSlots[spriteIndex * 5 + 3] = objectSlots[3];
            objectSlots[spriteIndex * 5 + 4] = objectSlots[4];
            objectSlots[spriteIndex * 5 + 1] &= 65280;
            objectSlots[spriteIndex * 5 + 2] ^= 1;
        }
    }

    /**
     * Returns true only on the tick the dead carrier sinks past cameraY + 280, after backdropImages[0] is
     * replaced. Every other path returns false.
     */
    public boolean updateObject6202(int spriteIndex) {
        if ((objectSlots[spriteIndex * 5 + 0] & 255) == 0) {
            // Slot 2 becomes 260 (row 1, step 4) on the first dead tick, so the score and counter
            // reset happen once.
            if ((objectSlots[spriteIndex * 5 + 2] & 255) != 4) {

                addScore(2500);
                objectSlots[spriteIndex * 5 + 1] &= 65280;
                objectSlots[spriteIndex * 5 + 2] = 260;
                objectSlots[spriteIndex * 5 + 4] -= 6;
            } else if ((objectSlots[spriteIndex * 5 + 1] & 255) > 5) {
                objectSlots[spriteIndex * 5 + 4] += 6;
                if (objectSlots[spriteIndex * 5 + 4] > cameraY + 224 + 56) {
                    showLoadingBox();
                    bossAwake = false;
                    backdropImages[0] = loadImage("630");
                    return true;
                }
            }
            spawnEffect(5, objectSlots[spriteIndex * 5 + 3] + nextRandomLimit(4) * 8, objectSlots[spriteIndex * 5 + 4] - nextRandomLimit(6) * 6, 6, 8);
        } else {

            // bossCounter selects the mode: 0 is entry, 1 to 3 are sweeps, and 4 jumps away
            // and back.
            int frame = objectSlots[spriteIndex * 5 + 1] & 255;
            if (bossCounter == 0) {
                if (frame <= 40) {
                    objectSlots[spriteIndex * 5 + 4] += 4;
                }

                if (frame > 45) {
                    bossCounter = 1;
                    objectSlots[spriteIndex * 5 + 1] &= 65280;
                }
            } else if (bossCounter == 4) {
                if (frame < 17) {
                    // The left step shrinks as the frame grows: frame 1 moves 8, frame 16 moves 1.
                    objectSlots[spriteIndex * 5 + 3] -= 8 - (frame - 1) / 2;
                    objectSlots[spriteIndex * 5 + 4] -= 3;
                } else if (frame < 33) {

                    if (frame == 25) {
                        objectSlots[spriteIndex * 5 + 4] = (short) (cameraY - 80);
                    }
                } else if (frame < 40) {
                    if (frame == 39) {
                        objectSlots[spriteIndex * 5 + 3] = 3056;
                        objectSlots[spriteIndex * 5 + 4] = (short) (playerPosY - 16);
                        objectSlots[spriteIndex * 5 + 2] = 259;
                        // Index 7 is slot 2 of sprite 1. It is set to 2 here and back to 0 at
                        // frame 50.
                        objectSlots[7] = 2;
                    }
                } else if (frame < 51) {

                    objectSlots[spriteIndex * 5 + 2] ^= 1;

                    if (frame == 50) {
                        objectSlots[spriteIndex * 5 + 2] = 256;
                        objectSlots[7] = 0;
                    }
                } else {
                    if (frame == 66) {
                        objectSlots[spriteIndex * 5 + 1] &= 65280;
                    }
                }
            } else {
                if (frame < 12) {
                    objectSlots[spriteIndex * 5 + 3] += frame + 2;
                } else if (frame < 23) {

                    objectSlots[spriteIndex * 5 + 3] -= 25 - frame;
                } else if (frame < 28) {
                    objectSlots[spriteIndex * 5 + 3] -= 3;
                } else if (frame < 35) {
                    objectSlots[spriteIndex * 5 + 3] -= 2;
                } else if (frame < 42) {
                    objectSlots[spriteIndex * 5 + 3] += 2;
                } else {
                    objectSlots[spriteIndex * 5 + 3] += 3;
                }

                // At frame 35 the mode follows the player's y: mode 2 raises y and modes 1 and 3
                // lower it.
                if (frame == 35) {
                    if (playerPosY > objectSlots[spriteIndex * 5 + 4]) {
                        bossCounter = 2;
                    } else if (playerPosY < objectSlots[spriteIndex * 5 + 4]) {
                        bossCounter = 3;
                    } else {
                        bossCounter = 1;
                    }
                }

                if (frame < 26) {
                    if (bossCounter == 2) {
                        objectSlots[spriteIndex * 5 + 4]++;
                    } else {
                        objectSlots[spriteIndex * 5 + 4]--;
                    }
                } else if (bossCounter == 2) {
                    objectSlots[spriteIndex * 5 + 4] += 2;
                } else {
                    objectSlots[spriteIndex * 5 + 4] -= 2;
                }

                // y is kept within cameraY..cameraY + 224.
                if (objectSlots[spriteIndex * 5 + 4] < cameraY) {
                    objectSlots[spriteIndex * 5 + 4] = (short) cameraY;
                } else if (objectSlots[spriteIndex * 5 + 4] > cameraY + 224) {
                    objectSlots[spriteIndex * 5 + 4] = (short) (cameraY + 224);
                }

                if (frame == 46) {
                    // Below half of hitPointTable[2][2] (integer halving), the carrier switches to
                    // mode 4.
                    if ((objectSlots[spriteIndex * 5 + 0] & 255) < hitPointTable[2][2] / 2) {
                        // 3074 is 12 << 8 plus 2, giving high byte 12 and a counter restarted at
                        // 2.
                        objectSlots[spriteIndex * 5 + 1] = 3074;
                        bossCounter = 4;
                    } else {
                        // + binds tighter than <<, so this is (nextRandomLimit(4) + 9) << 8 with
                        // the counter back at 0.
                        objectSlots[spriteIndex * 5 + 1] = (short) (nextRandomLimit(4) + 9 << 8);
                    }
                }
            }
        }

        return false;
    }

    public void updateObject6203(int spriteIndex) {
        int frame = objectSlots[spriteIndex * 5 + 1] & 255;
        // 3072 is 12 << 8. 512 and 514 are row 2 with steps 0 and 2.
        if (bossCounter == 4 || (objectSlots[0] & 255) == 0) {
            if ((objectSlots[1] & 255) < 33) {
                objectSlots[spriteIndex * 5 + 1] = (short) (3072 + frame);
                objectSlots[spriteIndex * 5 + 2] = 512;
            } else {
                objectSlots[spriteIndex * 5 + 1] = (short) (0 + frame);
                objectSlots[spriteIndex * 5 + 2] = 514;
            }
        } else if (frame % 8 < 5 && frame % 8 != 0) {
            objectSlots[spriteIndex * 5 + 1] = (short) (3072 + frame);
            objectSlots[spriteIndex * 5 + 2]++;
        } else {
            objectSlots[spriteIndex * 5 + 1] = (short) (0 + frame);
            objectSlots[spriteIndex * 5 + 2]--;
        }
    }

    public boolean updateObject6204(int idx) {
        if ((objectSlots[0] & 0xFF) == 0) {
            if ((objectSlots[1] & 0xFF) == 3) {
                objectSlots[idx * 5] = (short) (objectSlots[idx * 5] & 0xFF00);
                objectSlots[idx * 5 + 3] += ((nextRandomLimit(3) - 1) * 4);
                objectSlots[idx * 5 + 4] += ((nextRandomLimit(5) - 2) * 4);
            } else if ((objectSlots[1] & 0xFF) > 5) {
                objectSlots[idx * 5 + 4] += 6;

            }

            return true;

        }

        objectSlots[idx * 5] = (short) ((objectSlots[idx * 5] & 0xFF00) + 64);

        if ((objectSlots[idx * 5 + 1] & 0xFF) == 24) {
            objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);
        }

        int ves2 = (objectSlots[1] & 0xFF);

        if (bossCounter == 0) {
            int x4;
            // Spread factor. Below 10 it is 50. It rises 2 per tick to 90 at 30, then falls 6 per
            // tick, reaching 0 at 45.
            if (ves2 < 10) {
                x4 = 50;

            } else if (ves2 <= 30) {
                x4 = 50 + (ves2 - 10) * 2;

            } else {
                x4 = 90 - (ves2 - 30) * 6;

            }

            // (idx + timer) % 12 * 2 gives an even sector from 0 to 22. Neighbouring slots are one
            // step of 2 apart, so the wave travels along the chain.
            objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 + (cosine(((idx + (objectSlots[idx * 5 + 1] & 0xFF)) % 12) * 2) * 6) / 1000);
            // With x4 = 90 and idx 17, the drop below the anchor is 16 * 90 / 16 = 90.
            objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 - ((idx - 1) * x4 / 16));
        } else if (bossCounter == 4) {
            if (ves2 < 14) {
                if (idx == 2) {
                    // Slot 2 hangs off sprite 0 at (-20, +12). Every later slot hangs off slot
                    // idx-1 as it stands now, so the order in which slots are processed decides
                    // whether a link lags one frame.
                    objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 - (cosine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 + (sine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                } else {
                    objectSlots[idx * 5 + 3] = (short) (objectSlots[(idx - 1) * 5 + 3] - (cosine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[(idx - 1) * 5 + 4] + (sine((ves2 + 14 + idx) % 24) * ves2) / 1000);
                }
            } else if (ves2 < 17) {
                // Step shrinks as ves2 grows: ves2 = 14 gives 8 - 6 = 2, and 16 gives 1.
                objectSlots[idx * 5 + 3] = (short) (objectSlots[idx * 5 + 3] - (8 - ((ves2 - 1) / 2)));
                objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] - 3);
            } else if (ves2 < 33) {
                // Across ves2 17 to 32 this lifts one slot per tick, idx 2 to 17, onto cameraY -
                // 16.
                if (idx == (ves2 - 15)) {
                    objectSlots[idx * 5 + 4] = (short) (cameraY - 16);
                }
            } else if (ves2 < 40) {
                if (ves2 == 39) {
                    if (idx == 2) {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 - (cosine(idx + 2) * 4) / 1000);
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 + (sine(idx + 2) * 4) / 1000);
                    } else {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[(idx - 1) * 5 + 3] - (cosine(idx + 2) * 4) / 1000);
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[(idx - 1) * 5 + 4] + (sine(idx + 2) * 4) / 1000);
                    }

                    if (idx == 17) {
                        // 3072 is 12 << 8: direction 12, with the timer byte kept. 517 is 2 << 8 |
                        // 5, read back as indexX 2 and indexY 5 where frames are split.
                        objectSlots[idx * 5 + 1] = (short) (3072 + (objectSlots[idx * 5 + 1] & 0xFF));
                        objectSlots[idx * 5 + 2] = 517;
                    } else {
                        objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] ^ 0x1);
                    }
                }
            } else if (ves2 < 51) {
                if (idx == 17) {
                    // Only on odd ticks, so the frame is reapplied every other tick.
                    if (ves2 % 2 == 1) {
                        objectSlots[idx * 5 + 1] = (short) (3072 + (objectSlots[idx * 5 + 1] & 0xFF));
                        objectSlots[idx * 5 + 2] = 517;
                    }
                } else {
                    objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] ^ 0x1);
                }
            } else if (ves2 < 58) {
                // Steps of 3 toward y0 + 10 - idx, clamped so the last step cannot overshoot.
                if (objectSlots[idx * 5 + 4] != objectSlots[4] + 10 - idx) {
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] - 3);
                    if (objectSlots[idx * 5 + 4] < objectSlots[4] + 10 - idx) {
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 10 - idx);
                    }
                }

                // Steps of 16 toward x0 - 27 + idx * 8, from -11 for slot 2 to +109 for slot 17,
                // clamped the same way.
                if (objectSlots[idx * 5 + 3] != objectSlots[3] - 27 + idx * 8) {
                    objectSlots[idx * 5 + 3] = (short) (objectSlots[idx * 5 + 3] + 16);
                    if (objectSlots[idx * 5 + 3] > objectSlots[3] - 27 + idx * 8) {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 27 + idx * 8);
                    }
                }
            } else {
                // Returns to the rest spot (x0 - 20, y0 + 12), clamped at each step.
                if (objectSlots[idx * 5 + 4] != objectSlots[4] + 12) {
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] + 2);
                    if (objectSlots[idx * 5 + 4] > objectSlots[4] + 12) {
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12);
                    }
                }

                if (objectSlots[idx * 5 + 3] != objectSlots[3] - 20) {
                    objectSlots[idx * 5 + 3] = (short) (objectSlots[idx * 5 + 3] - 16);
                    if (objectSlots[idx * 5 + 3] < objectSlots[3] - 20) {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20);
                    }
                }
            }

        } else {
            // The direction byte of sprite 0 selects this pattern when it equals 9.
            if (objectSlots[1] >> 8 == 9) {
                if (ves2 < 32) {
                    int x4;
                    // Triangle ramp: 0 at ves2 = 0, 12 at 16, and back to 0 at 32.
                    if (ves2 < 16) {
                        x4 = ves2 * 3 / 4;

                    } else {
                        x4 = (32 - ves2) * 3 / 4;

                    }

                    if (idx == 2) {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 - (cosine(((objectSlots[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 + (sine(((objectSlots[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                    } else {
                        objectSlots[idx * 5 + 3] = (short) (objectSlots[(idx - 1) * 5 + 3] - (cosine(((objectSlots[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[(idx - 1) * 5 + 4] + (sine(((objectSlots[idx * 5 + 1] & 0xFF) + idx) % 24) * x4) / 1000);
                    }

                } else {
                    int x4;
                    // 0 to 48 for ves2 32 to 38. From 39 it is (46 - ves2) * 8, so 56 down to 8.
                    if (ves2 < 39) {
                        x4 = (ves2 - 32) * 8;

                    } else {
                        x4 = (46 - ves2) * 8;

                    }

                    objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 - (((idx - 1) * x4) / 16));
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 - (sine((idx + (objectSlots[idx * 5 + 1] & 0xFF)) % 12 * 2) * 4) / 1000);
                }

            } else {
                int x4;
                if (ves2 < 16) {
                    x4 = (ves2 * (idx - 1)) / 4;

                } else if (ves2 < 28) {
                    int x5;
                    // 61 to 64 for ves2 16 to 19. From 20 it is (28 - ves2) * 8, so 64 down to 8.
                    if (ves2 < 20) {
                        x5 = 60 + (ves2 - 15);

                    } else {
                        x5 = (28 - ves2) * 8;

                    }

                    // Slots past 33 - ves2 fold back. For ves2 = 20 the fold is at 13, so idx 15
                    // uses 25 - 15 = 10.
                    if (idx > (33 - ves2)) {
                        x4 = (x5 * (((33 - ves2) * 2 - 1) - idx) / 16);

                    } else {
                        x4 = (x5 * (idx - 1) / 16);

                    }

                } else if (ves2 < 37) {
                    x4 = -(ves2 - 28) * 6 * (idx - 1) / 16;

                } else {
                    x4 = -(46 - ves2) * 6 * (idx - 1) / 16;

                }

                objectSlots[idx * 5 + 3] = (short) (objectSlots[3] - 20 - x4);
                objectSlots[idx * 5 + 4] = (short) (objectSlots[4] + 12 + (sine((idx + (objectSlots[idx * 5 + 1] & 0xFF)) % 12 * 2) * 4) / 1000);
            }

        }

        return false;
    }

    public boolean updateObject6331(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            if (bossCounter != 5) {
                // Runs once, since bossCounter becomes 5. It clears the state byte of slots 0
                // to 19 and restarts this slot's timer, so the array must hold at least 100
                // shorts.
                for (int slot = 0; slot < 20; slot++) {
                    if (idx == slot) {
                        objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

                    } else {
                        objectSlots[slot * 5] = (short) (objectSlots[slot * 5] & 0xFF00);

                    }

                }

                bossCounter = 5;
                addScore(3000);

            }

            if ((objectSlots[idx * 5 + 1] & 0xFF) < 50) {
                spawnEffect(5, objectSlots[idx * 5 + 3] - 40 + nextRandomLimit(11) * 8, objectSlots[idx * 5 + 4] + 40, 6, 8);

            } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 50) {
                showLoadingBox();
                playMusic(-1, 9);

                objectImage = loadImage("b66");
                loadEnemy("b66");

                objectSlots[idx * 5 + 2] = 2;

                addObject(6, objectSlots[idx * 5 + 3], (short) (objectSlots[idx * 5 + 4] + 4), 0, 12, 17);

            } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 70) {
                objectSlots[idx * 5] = 0;
                bossCounter = 6;

                // Reads slot 17's position before its state is cleared below.
                addObject(6, objectSlots[88], objectSlots[89], 0, 12, 16);

                objectSlots[85] = 0;

                unloadBoss();

            }

        } else {
            if (screenShaking) {
                objectSlots[idx * 5 + 4] += 2;
                // These triggers test y for equality while y steps by 2. The starting y must
                // therefore be even, or -20, 0 and 64 are never hit and screenShaking never clears.
                if (objectSlots[idx * 5 + 4] == -20) {
                    addObject(34, (short) (objectSlots[idx * 5 + 3] - 96), (short) (objectSlots[idx * 5 + 4] + 36), 1, 12, 14);
                    addObject(34, (short) (objectSlots[idx * 5 + 3] + 96), (short) (objectSlots[idx * 5 + 4] + 36), 1, 12, 15);

                } else if (objectSlots[idx * 5 + 4] == 0) {
                    addObject(33, (short) (objectSlots[idx * 5 + 3] - 12), (short) (objectSlots[idx * 5 + 4] + 28), 3, 12, 17);
                    addObject(33, (short) (objectSlots[idx * 5 + 3] + 12), (short) (objectSlots[idx * 5 + 4] + 28), 4, 12, 17);

                } else if (objectSlots[idx * 5 + 4] == 64) {
                    screenShaking = false;

                    objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

                }

                return true;

            } else {
                if (bossCounter < 3) {
                    objectSlots[idx * 5 + 1]--;

                    // Slots 14 and 15 both have zero state.
                    if (objectSlots[70] == 0 && objectSlots[75] == 0) {
                        bossCounter = 4;

                    }

                } else if ((objectSlots[idx * 5 + 1] & 0xFF) < 25 && bossCounter == 3) {
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] - 2);

                } else if ((objectSlots[idx * 5 + 1] & 0xFF) < 50) {
                    // Frame 1 splits into indexX 0 and indexY 1. The extraObjectAnims entry times 2
                    // indexes an (x, y) pair in extraObjectAnchors.
                    if ((objectSlots[idx * 5 + 1] & 0xFF) == 25) {
                        objectSlots[idx * 5 + 2] = 1;

                        int indexX = objectSlots[idx * 5 + 2] >> 8;
                        int indexY = objectSlots[idx * 5 + 2] & 0xFF;

                        addObject(4, (short) (objectSlots[idx * 5 + 3] + extraObjectAnchors[extraObjectAnims[indexX][indexY] * 2 + 0]), (short) (objectSlots[idx * 5 + 4] + extraObjectAnchors[extraObjectAnims[indexX][indexY] * 2 + 1]), -1, 6, 19);
                        if (objectSlots[70] == 0) {
                            int spawned = addObject(1, (short) (objectSlots[idx * 5 + 3] - 96), (short) (objectSlots[idx * 5 + 4] + 16), -1, 21, 0);

                            // addObject returns -1 when it placed nothing, so the frame is only
                            // touched on a real slot.
                            if (spawned != -1) {
                                objectSlots[spawned * 5 + 2] += 4;

                            }

                        }
                        if (objectSlots[75] == 0) {
                            int spawned = addObject(1, (short) (objectSlots[idx * 5 + 3] + 96), (short) (objectSlots[idx * 5 + 4] + 16), -1, 15, 0);

                            if (spawned != -1) {
                                objectSlots[spawned * 5 + 2] += 4;

                            }

                        }

                    } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 30) {
                        objectSlots[idx * 5 + 2] = 0;

                    }

                } else if (bossCounter == 3) {
                    if ((objectSlots[idx * 5 + 1] & 0xFF) < 74) {
                        objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] + 2);

                    } else {
                        objectSlots[71] = (short) (objectSlots[71] & 0xFF00);

                        objectSlots[76] = (short) (objectSlots[76] & 0xFF00);

                        objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

                        // Picks the next attack: slot 15 if 14 is gone, slot 14 if 15 is gone,
                        // otherwise at random.
                        if (objectSlots[70] == 0) {
                            bossCounter = 1;

                        } else if (objectSlots[75] == 0) {
                            bossCounter = 0;

                        } else {
                            bossCounter = nextRandomLimit(2);

                        }

                    }

                } else {
                    objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

                }

            }

        }

        return false;
    }

    public void updateObject6333(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            addScore(500);

            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
            objectSlots[idx * 5] = 0;

        } else {
            objectSlots[idx * 5 + 4] = (short) (objectSlots[84] + 28);

            // Screen-relative columns: left of 88 sets direction 12 (3072) with frame 0, right of
            // 152 sets direction 0 with frame 2, and between sets frame 1.
            if (playerPosX < (cameraX + 88)) {
                objectSlots[idx * 5 + 1] = 3072;
                objectSlots[idx * 5 + 2] = (short) (objectSlots[idx * 5 + 2] & 0xFF00);

            } else if (playerPosX > (cameraX + 152)) {
                objectSlots[idx * 5 + 1] = 0;
                objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 0xFF00) + 2);

            } else {
                objectSlots[idx * 5 + 1] = 3072;
                objectSlots[idx * 5 + 2] = (short) ((objectSlots[idx * 5 + 2] & 0xFF00) + 1);

            }

        }

    }

    public boolean updateObject6334(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            int lastSeglement;

            addScore(1000);

            objectSlots[idx * 5] = 0;

            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);

            if (bossCounter == 2) {
                lastSeglement = idx - 2;

                // In dual mode the segments of this arm sit at idx-2, idx-4 …, one parity only.
                // Stopping above 2 spares slots 0 to 2.
                while (lastSeglement > 2) {
                    if (objectSlots[lastSeglement * 5] != 0) {
                        objectSlots[lastSeglement * 5] = 0;

                        spawnEffect(5, objectSlots[lastSeglement * 5 + 3], objectSlots[lastSeglement * 5 + 4], 0, 0);

                    }

                    lastSeglement -= 2;

                }

            } else if (bossCounter == (idx - 14)) {
                // In single mode slots 13 down to 5 are this arm's segments, and all of them go
                // with it.
                lastSeglement = 13;

                while (lastSeglement > 4) {
                    if (objectSlots[lastSeglement * 5] != 0) {
                        objectSlots[lastSeglement * 5] = 0;

                        spawnEffect(5, objectSlots[lastSeglement * 5 + 3], objectSlots[lastSeglement * 5 + 4], 0, 0);

                    }

                    lastSeglement--;

                }

                if (objectSlots[70] == 0) {
                    bossCounter = 1;

                } else if (objectSlots[75] == 0) {
                    bossCounter = 0;

                }

            }

        } else {
            int angle3;

            if (screenShaking) {
                objectSlots[idx * 5 + 4] += 2;

                objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

            } else if (((bossCounter == (idx - 14)) && bossCounter < 2) || bossCounter == 2) {
                // In dual mode slot 15 waits while slot 14 lives and the two arm timers differ.
                // Both timers restart so the arms move in step.
                if (bossCounter == 2 && idx == 15 && (objectSlots[71] & 0xFF) != (objectSlots[76] & 0xFF) && objectSlots[70] != 0) {
                    objectSlots[71] = (short) (objectSlots[71] & 0xFF00);

                    objectSlots[76] = (short) (objectSlots[76] & 0xFF00);

                    return true;

                }

                if ((objectSlots[idx * 5 + 1] & 0xFF) == 1) {
                    objectSlots[idx * 5 + 2] = 257;
                    // On tick 1 the arm aims straight at the player. The direction goes in the
                    // high byte and the tick stays 1.
                    objectSlots[idx * 5 + 1] = (short) ((directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY) << 8) + 1);

                }

                // Tracking lasts 36 ticks for one arm, or 20 in dual mode.
                if (((objectSlots[idx * 5 + 1] & 0xFF) < 37 && bossCounter < 2) || ((objectSlots[idx * 5 + 1] & 0xFF) < 21 && bossCounter == 2)) {
                    if ((objectSlots[idx * 5 + 1] & 0xFF) % 4 == 1) {
                        if (bossCounter == 2) {
                            // In dual mode each arm spawns every second slot below itself. For
                            // slot 14 the timer runs 1, 5 … 17 and gives 12 - 0, 12 - 2 … 12 - 8,
                            // so slots 12 down to 4. Slot 15 gets slots 13 down to 5. This matches
                            // the step-2 cleanup loop above.
                            addObject(37, (short) (objectSlots[83] - 96 + ((idx - 14) * 192)), (short) (objectSlots[84] + 16), 2, 12, idx - 2 - ((objectSlots[idx * 5 + 1] & 0xFF) / 4) * 2);

                        } else {
                            // In single mode the timer runs 1, 5 … 33 and gives target slots 13
                            // down to 5. That is the same range the cleanup loop clears.
                            addObject(37, (short) (objectSlots[83] - 96 + ((idx - 14) * 192)), (short) (objectSlots[84] + 16), 2, 12, 13 - ((objectSlots[idx * 5 + 1] & 0xFF) / 4));

                        }

                    }

                    angle3 = objectSlots[idx * 5 + 1] >> 8;

                    int x8 = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], playerPosX, playerPosY);

                    // Turns one sector per tick toward the player. Adding 23 steps back without a
                    // negative modulo.
                    if (x8 != angle3) {
                        if (compareDirection(angle3, x8) == 1) {
                            angle3 = (angle3 + 1) % 24;

                        } else {
                            angle3 = (angle3 + 23) % 24;

                        }

                        objectSlots[idx * 5 + 1] = (short) ((angle3 << 8) + (objectSlots[idx * 5 + 1] & 0xFF));

                    }

                } else if ((bossCounter == 2 && objectSlots[(idx - 2) * 5] == 0) || (bossCounter < 2 && objectSlots[65] == 0)) {
                    // When the nearest segment is gone, the arm heads for its anchor: 96 left for
                    // slot 14 and 96 right for slot 15 of slot 16, 36 below.
                    angle3 = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], objectSlots[83] - 96 + (idx - 14) * 192, objectSlots[84] + 36);

                } else {
                    if (bossCounter == 2) {
                        angle3 = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], objectSlots[(idx - 2) * 5 + 3], objectSlots[(idx - 2) * 5 + 4]);

                    } else {
                        angle3 = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], objectSlots[68], objectSlots[69]);

                    }

                }

                // Docking: not on tick 1, at or above anchor y, and within 3 of anchor x. It then
                // snaps exactly onto the anchor.
                if ((objectSlots[idx * 5 + 1] & 0xFF) != 1 && objectSlots[idx * 5 + 4] <= (objectSlots[84] + 36) && absolute((objectSlots[83] - 96 + ((idx - 14) * 192)) - objectSlots[idx * 5 + 3]) <= 3) {
                    objectSlots[idx * 5 + 3] = (short) (objectSlots[83] - 96 + ((idx - 14) * 192));
                    objectSlots[idx * 5 + 4] = (short) (objectSlots[84] + 36);

                    if (bossCounter == 2 || (objectSlots[81] & 0xFF) == 2) {
                        // Mode 3 starts only when slots 12 and 13 are empty and either one arm is
                        // gone or both sit exactly on their anchors.
                        if ((objectSlots[70] == 0 || objectSlots[75] == 0
                                || (objectSlots[73] == objectSlots[83] - 96
                                        && objectSlots[78] == (objectSlots[83] + 96)
                                        && objectSlots[74] == (objectSlots[84] + 36)
                                        && objectSlots[79] == (objectSlots[84] + 36))) && objectSlots[65] == 0
                                && objectSlots[60] == 0) {
                            bossCounter = 3;

                            objectSlots[72] = 256;
                            objectSlots[77] = 256;
                            objectSlots[74] -= 2;
                            objectSlots[79] -= 2;

                            objectSlots[81] = (short) (objectSlots[81] & 0xFF00);

                        }

                    } else if (objectSlots[65] == 0) {
                        if (objectSlots[70] == 0) {
                            bossCounter = 1;

                        } else if (objectSlots[75] == 0) {
                            bossCounter = 0;

                        } else {
                            bossCounter = nextRandomLimit(3);

                        }

                        objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

                        objectSlots[idx * 5 + 2] = 256;

                        // Counts finished single attacks. When the low byte reaches 2, the next
                        // dock takes the mode 3 check above.
                        objectSlots[81]++;

                    }

                } else {
                    // The cosine and sine results are used as thousandths, so each step moves
                    // about 6 units.
                    objectSlots[idx * 5 + 3] += ((cosine(angle3) * 6) / 1000);
                    objectSlots[idx * 5 + 4] -= ((sine(angle3) * 6) / 1000);

                }

            } else if (bossCounter == 3) {
                // While slot 16's tick is 1 to 23, the arm rises 2 per frame. It fires on ticks 9
                // and 19 using the frame 257 just set, read as indexX 1 and indexY 1.
                if ((objectSlots[81] & 0xFF) < 24 && (objectSlots[81] & 0xFF) != 0) {
                    int indexX;
                    int indexY;

                    objectSlots[idx * 5 + 4] = (short) (objectSlots[idx * 5 + 4] - 2);

                    if ((objectSlots[81] & 0xFF) % 10 == 9) {
                        objectSlots[idx * 5 + 2] = 257;

                        indexX = objectSlots[idx * 5 + 2] >> 8;
                        indexY = objectSlots[idx * 5 + 2] & 0xFF;

                        addEnemyBullet(2, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4] + extraObjectAnchors[extraObjectAnims[indexX][indexY] * 2 + 1], 15, 1, (byte) 0x80);
                        addEnemyBullet(2, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4] + extraObjectAnchors[extraObjectAnims[indexX][indexY] * 2 + 1], 18, 1, (byte) 0x80);
                        addEnemyBullet(2, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4] + extraObjectAnchors[extraObjectAnims[indexX][indexY] * 2 + 1], 21, 1, (byte) 0x80);

                    } else {
                        objectSlots[idx * 5 + 2] = 256;

                    }

                } else if ((objectSlots[81] & 0xFF) > 49) {
                    objectSlots[idx * 5 + 4] += 2;

                }

            } else {
                objectSlots[idx * 5 + 1] = (short) (objectSlots[idx * 5 + 1] & 0xFF00);

            }

        }

        return false;
    }

    public void updateObject6337(int idx) {
        if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
            objectSlots[idx * 5] = 0;

        } else {
            int target;
            int angle;

            // Picks the arm this segment belongs to. In single mode it is slot bossCounter +
            // 14. In dual mode it goes by parity: even slots follow 14 and odd slots follow 15,
            // matching how the arms spawn them.
            if ((bossCounter < 2 && (objectSlots[(bossCounter + 14) * 5 + 1] & 0xFF) < 37) || (bossCounter == 2 && (objectSlots[((idx % 2) + 14) * 5 + 1] & 0xFF) < 21)) {
                if (objectSlots[idx * 5 + 4] < (objectSlots[84] + 36)) {
                    // A segment above the anchor line while its arm is tracking takes fixed sector
                    // 18.
                    target = -2;

                } else if (bossCounter < 2 && idx == 13) {
                    target = bossCounter + 14;

                } else if (bossCounter < 2) {
                    target = idx + 1;

                } else {
                    target = idx + 2;

                }

            } else if ((bossCounter < 2 && objectSlots[(idx - 1) * 5] == 0) || (bossCounter == 2 && objectSlots[(idx - 2) * 5] == 0)) {
                // The link ahead is gone, so the segment retracts to the anchor. Within 3 of it
                // the segment takes sector 6 and is removed.
                target = -1;

                if (objectSlots[idx * 5 + 4] <= (objectSlots[84] + 36)) {
                    if (bossCounter < 2 && absolute((objectSlots[83] - 96 + (bossCounter * 192)) - objectSlots[idx * 5 + 3]) <= 3) {
                        target = -3;

                    }

                    if (bossCounter == 2 && absolute((objectSlots[83] - 96 + ((idx % 2) * 192)) - objectSlots[idx * 5 + 3]) <= 3) {
                        target = -3;

                    }

                }

            } else if (bossCounter < 2) {
                target = idx - 1;

            } else {
                target = idx - 2;

            }

            if (target == -3) {
                angle = 6;

            } else if (target == -2) {
                angle = 18;

            } else if (target == -1) {
                if (bossCounter == 2) {
                    angle = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], (objectSlots[83] - 96 + ((idx % 2) * 192)), (objectSlots[84] + 36));

                } else {
                    angle = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], (objectSlots[83] - 96 + (bossCounter * 192)), (objectSlots[84] + 36));

                }

            } else {
                angle = directionSector(objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], objectSlots[target * 5 + 3], objectSlots[target * 5 + 4]);

            }

            objectSlots[idx * 5 + 3] += ((cosine(angle) * 6) / 1000);
            objectSlots[idx * 5 + 4] -= ((sine(angle) * 6) / 1000);

            if (target == -3) {
                // A retracting segment is removed once it is within 16 below slot 16.
                if (objectSlots[idx * 5 + 4] <= (objectSlots[84] + 16)) {
                    objectSlots[idx * 5] = 0;

                }

            }

        }

    }

    public void updateObject6306(int idx) {
        byte s0 = (byte)(objectSlots[idx * 5 + 0] & 0xFF);

        if (s0 == 0) {
            // 15 is the value this branch writes, so the 8000 bonus and the wipe of the other
            // slots happen only once.
            if (bossCounter < 15 && bossCounter >= 0) {
                addScore(8000);
                bossCounter = 15;
                objectSlots[idx * 5 + 1] &= 0xFF00;
                objectSlots[idx * 5 + 2] = 0;
                // 清除其他所有精灵
                for (int i = 0; i < 20; i++) {
                    if (i != idx && objectSlots[i * 5] != 0) {
                        spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 0, 0);
                        objectSlots[i * 5] = 0;
                    }
                }
            }
            if (phaseNumber == 3) {
                int timer = objectSlots[idx * 5 + 1] & 0xFF;
                // The phaseNumber-3 sequence is keyed on the timer byte: before 90 it alternates two
                // kinds of bursts, 90..109 toggles bit 0 of field 2, 110 moves the sprite,
                // 111..199 keeps screenShaking set, and 200 or later clears it and advances phaseNumber.
                if (timer < 90) {
                    if (timer % 2 == 0) {
                        spawnEffect(5, objectSlots[idx * 5 + 3] - 24 + nextRandomLimit(7) * 8, objectSlots[idx * 5 + 4] - 18 + nextRandomLimit(7) * 6, 12, 0);
                    } else {
                        spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], nextRandomLimit(24), 8);
                    }
                } else if (timer < 110) {
                    objectSlots[idx * 5 + 2] ^= 1;
                } else {
                    if (timer == 110) {
                        objectSlots[idx * 5 + 2] = 3;
                        objectSlots[idx * 5 + 3] = (short)(cameraX + 120);
                        objectSlots[idx * 5 + 4] = (short)(cameraY + 160);
                    } else if (timer < 200) {
                        screenShaking = true;
                        spawnEffect(5, cameraX + 24 + nextRandomLimit(25) * 8, cameraY + 16 + nextRandomLimit(25) * 8, 6, 2);
                    } else {
                        screenShaking = false;
                        phaseNumber++;
                    }
                }
            } else {
                objectSlots[idx * 5 + 1] &= 0xFF00;
            }
        } else {
            if (bossCounter == 6) {
                int seed;
                // The sprite descends 4 per tick until y reaches 112, the same y that the reset at
                // timer 164 uses.
                if (objectSlots[idx * 5 + 4] < 112) objectSlots[idx * 5 + 4] += 4;
                if ((objectSlots[idx * 5 + 1] & 0xFF) < 31) {
                    objectSlots[idx * 5 + 2] ^= 1;
                } else if ((objectSlots[idx * 5 + 1] & 0xFF) == 31) {
                    seed = nextRandomLimit(8);
                    for (int j = 0; j < 8; j++) {
                        // When difficultyLevel is 0, only even j spawn, giving 4 shots instead of 8, spaced
                        // 3 directions apart starting at the random seed.
                        if (difficultyLevel != 0 || j % 2 != 1) {
                            addObject(7, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 1, (seed + j) * 3 % 24, j);
                            objectSlots[j * 5 + 2] += j;
                        }
                    }
                } else {
                    objectSlots[idx * 5 + 1]--;
                }
            } else if (bossCounter != 5) {
                int timer = objectSlots[idx * 5 + 1] & 0xFF;
                if (timer < 15) {
                    objectSlots[idx * 5 + 2] = (short)2;
                } else if ((objectSlots[idx * 5 + 1] & 0xFF) < 150) {
                    switch (bossCounter) {
                        case 7: {
                            int animFrame0 = objectSlots[idx * 5 + 1] & 0xFF;
                            if (animFrame0 == 15) {
                                addObject(8, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 1, 12, 18);
                            }
                            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 4 / 1000;
                            objectSlots[idx * 5 + 4] = (short)(120 - (sine(((objectSlots[idx * 5 + 1] & 0xFF) - 15) % 24) * 16 / 1000));
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                // 0xC00 is 12 << 8; XOR toggles the direction byte between 0 and
                                // 12 every 30 ticks, so horizontal drift reverses.
                                objectSlots[idx * 5 + 1] ^= 0xC00;
                            }
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 10 == 0) {
                                addObject(8, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 1, 3 + nextRandomLimit(7), 0);
                            }
                            break;
                        }
                        case 8: {
                            objectSlots[idx * 5 + 4] = (short)(120 - (sine(((objectSlots[idx * 5 + 1] & 0xFF) - 15) % 24) * 24 / 1000));
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 20 == 0) {
                                int dir = 3 + nextRandomLimit(6);
                                // Directions come from 3..9 with 6 skipped; the random 0 or 12
                                // added later picks one of two mirrored sets.
                                if (dir > 5) dir++;
                                int slot = addObject(9, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 1, nextRandomLimit(2) * 12 + dir, 0);
                                objectSlots[slot * 5 + 2]++;
                            }
                            break;
                        }
                        case 9: {
                            if ((objectSlots[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 16; j++) {
                                    int angle = j * 3 % 24;
                                    int radius;
                                    if (j < 8) {
                                        radius = 40;
                                    } else {
                                        radius = 8;
                                    }
                                    addObject(10, (short)(objectSlots[idx * 5 + 3] + radius * cosine(angle) / SCALE),
                                         (short)(objectSlots[idx * 5 + 4] - radius * sine(angle) / SCALE),
                                         1, angle, 0);
                                    objectSlots[j * 5 + 2] += 2;
                                }
                                break;
                            }
                            int animFrame1 = objectSlots[idx * 5 + 1] & 0xFF;
                            if ((animFrame1 > 35 && animFrame1 < 53) || (animFrame1 > 72 && animFrame1 < 90) || (animFrame1 > 109 && animFrame1 < 127)) {
                                int dir;
                                // Inside the three circling windows the direction sweeps 4..20,
                                // then back 20..4, then 4..20 again, around the fixed point (3310,
                                // 136).
                                if (animFrame1 < 53) dir = animFrame1 - 32;
                                else if (animFrame1 < 90) dir = 93 - animFrame1;
                                else dir = animFrame1 - 106;
                                objectSlots[idx * 5 + 3] = (short)(3310 + cosine(dir) * 28 / SCALE);
                                objectSlots[idx * 5 + 4] = (short)(136 - sine(dir) * 32 / SCALE);
                            } else {
                                int dir;
                                // Outside those windows the step direction is 21 for timers 15..25
                                // and 90..99, 9 for 26..35 and 100..109, 3 for 53..62 and
                                // 127..136, and 15 for 63..72 and 137..149.
                                if (animFrame1 >= 26 && (animFrame1 >= 100 || animFrame1 <= 89)) {
                                    if (animFrame1 >= 36 && (animFrame1 >= 110 || animFrame1 <= 99)) {
                                        if (animFrame1 >= 63 && (animFrame1 >= 137 || animFrame1 <= 126)) {
                                            dir = 15;
                                        } else {
                                            dir = 3;
                                        }
                                    } else {
                                        dir = 9;
                                    }
                                } else {
                                    dir = 21;
                                }
                                objectSlots[idx * 5 + 3] += cosine(dir) * 8 / 1000;
                                objectSlots[idx * 5 + 4] -= sine(dir) * 8 / 1000;
                            }
                            // 更新子精灵轨道（存储0..15）
                            int dir;
                            int dist;
                            for (int j = 0; j < 16; j++) {
                                int subTimer0 = objectSlots[j * 5 + 1] & 0xFF;
                                int subTimer1 = objectSlots[j * 5 + 1] >> 8;
                                // Each orbiting sprite's own direction falls by one in timers
                                // 36..47 and 106..117 and rises by one below 13 and in 71..82.
                                if ((subTimer0 >= 13 && subTimer0 <= 70) || subTimer0 >= 83) {
                                    if ((subTimer0 > 35 && subTimer0 < 48) || subTimer0 > 105 && subTimer0 < 118) {
                                        subTimer1 = (subTimer1 + 23) % 24;
                                        objectSlots[j * 5 + 1] = (short)((short)(subTimer1 << 8) + subTimer0);
                                    }
                                } else {
                                    subTimer1 = (subTimer1 + 1) % 24;
                                    objectSlots[j * 5 + 1] = (short)((short)(subTimer1 << 8) + subTimer0);
                                }
                                dir = objectSlots[j * 5 + 1] >> 8;
                                int cosA;
                                int sinA;
                                if (j < 8) {
                                    // The outer ring (slots 0..7) starts at radius 40..48, closes
                                    // to 20 by timer 10, and then alternates between fixed radii
                                    // and a zigzag.
                                    if (subTimer0 < 3) dist = 40 + 4 * subTimer0;
                                    else if (subTimer0 < 11) dist = 60 - 4 * subTimer0;
                                    else {
                                        if (subTimer0 > 20 && subTimer0 < 40) dist = 20;
                                        else if ((subTimer0 > 64 && subTimer0 < 90) || subTimer0 > 114) {
                                            dist = 36;
                                        } else {
                                            // Timers below 21 are shifted by one before % 10, so
                                            // timer 11 gives 0 and radius 20, and timer 13 gives 2
                                            // and radius 28.
                                            if (subTimer0 < 21) subTimer0--;
                                            dist = subTimer0 % 10;
                                            if (dist < 5) dist = 20 + dist * 4;
                                            else dist = 56 - dist * 4;
                                        }
                                    }
                                    cosA = cosine(dir);
                                    sinA = sine(dir);
                                } else {
                                    if (subTimer0 < 3) dist = 8;
                                    else if (subTimer0 < 11) dist = -4 + 4 * subTimer0;
                                    else {
                                        if (subTimer0 > 20 && subTimer0 < 40) dist = 36;
                                        else if ((subTimer0 > 64 && subTimer0 < 90) || subTimer0 > 114) {
                                            dist = 20;
                                        } else {
                                            if (subTimer0 < 21) subTimer0--;
                                            dist = subTimer0 % 10;
                                            if (dist < 5) dist = 36 - dist * 4;
                                            else dist = dist * 4;
                                        }
                                    }
                                    // The inner ring uses the average of directions dir + 1 and
                                    // dir + 2, which sits half a step past the next direction.
                                    cosA = (cosine((dir + 1) % 24) + cosine((dir + 2) % 24)) / 2;
                                    sinA = (sine((dir + 1) % 24) + sine((dir + 2) % 24)) / 2;
                                }
                                // Orbit positions are recomputed from idx's position every tick,
                                // so idx must be updated first.
                                objectSlots[j * 5 + 3] = (short)(objectSlots[idx * 5 + 3] + (cosA * dist / 1000));
                                objectSlots[j * 5 + 4] = (short)(objectSlots[idx * 5 + 4] - (sinA * dist / 1000));
                            }
                            break;
                        }
                        case 10: {
                            int animFrame2 = objectSlots[idx * 5 + 1] & 0xFF;
                            if (animFrame2 < 26) {
                                objectSlots[idx * 5 + 3] += 8;
                                objectSlots[idx * 5 + 4] += sine(6 - ((objectSlots[idx * 5 + 1] & 0xFF) - 15) / 3) * 9 / 1000;
                                break;
                            }
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 48 == 36) {
                                // This fires at timers 36, 84 and 132, with targetOffset 0, 3 and
                                // 6 respectively.
                                int targetOffset = ((objectSlots[idx * 5 + 1] & 0xFF) / 48) * 3;
                                for (int k = 0; k < 3; k++) {
                                    addObject(11, (short)(objectSlots[idx * 5 + 3] - 8 + k * 28), (short)(objectSlots[idx * 5 + 4] + 12),
                                         1, 12, targetOffset);
                                    objectSlots[(targetOffset + k) * 5 + 2] += 3;
                                }
                            }
                            break;
                        }
                        case 11: {
                            if ((objectSlots[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 8; j++) {
                                    addObject(12, (short)(playerPosX + cosine(j * 3) * 64 / SCALE), (short)(playerPosY - (playerAnimState == 8463 ? 0 : 20) - (sine(j * 3) * 64 / SCALE)), 1, j * 3, 0);
                                    objectSlots[j * 5 + 2] += 4;
                                }
                                objectSlots[idx * 5 + 3] += 4;
                                break;
                            }
                            int animFrame3 = objectSlots[idx * 5 + 1] & 0xFF;
                            if (animFrame3 < 30) {
                                objectSlots[idx * 5 + 3] += 4;
                                objectSlots[idx * 5 + 4] -= 4;
                                // During the first 30 ticks the direction byte is forced to 12
                                // (3072 is 12 << 8), while the timer byte is kept.
                                objectSlots[idx * 5 + 1] = (short)(3072 + (objectSlots[idx * 5 + 1] & 0xFF));
                                break;
                            }
                            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 4 / 1000;
                            objectSlots[idx * 5 + 4] = (short)(72 - (sine(((objectSlots[idx * 5 + 1] & 0xFF) - 24) % 24) * 16 / 1000));
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                objectSlots[idx * 5 + 1] ^= 0xC00;
                            }
                            break;
                        }
                        case 12: {
                            int animFrame4 = objectSlots[idx * 5 + 1] & 0xFF;
                            if (animFrame4 == 15) {
                                // The first active tick picks a random starting direction of 0 or
                                // 12 and keeps timer 15.
                                objectSlots[idx * 5 + 1] = (short)((nextRandomLimit(2) * 12 << 8) + 15);
                            }
                            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 4 / 1000;
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                objectSlots[idx * 5 + 1] ^= 0xC00;
                            }
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 8 == 4) {
                                int slot = addObject(13, objectSlots[idx * 5 + 3], (short)(objectSlots[idx * 5 + 4] + 16), 1, 4 + nextRandomLimit(5), 17);
                                objectSlots[slot * 5 + 2] += 5;
                            }
                            if ((objectSlots[idx * 5 + 1] & 0xFF) % 8 == 0) {
                                int ticks = nextRandomLimit(5);
                                spawnPickup(ticks + 1, objectSlots[idx * 5 + 3], (short)(objectSlots[idx * 5 + 4] + 16),
                                     4 + nextRandomLimit(5), ticks + 3);
                            }
                            break;
                        }
                        case 13: {
                            if ((objectSlots[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 10; j++) {
                                    addObject(14, (short)(objectSlots[idx * 5 + 3] - 12 + j / 5 * 24),
                                         (short)(objectSlots[idx * 5 + 4] + 4), 1, 12, 0);
                                    objectSlots[j * 5 + 2] += 6;
                                }
                                break;
                            } else {
                                int animFrame5 = objectSlots[idx * 5 + 1] & 0xFF;
                                if (animFrame5 < 24) {
                                    objectSlots[idx * 5 + 4] += 2;
                                    break;
                                } else {
                                    // In each 35-tick cycle, (timer + 10) % 35 is 34 when a new
                                    // horizontal direction is chosen, 4..7 moves down and 26..29
                                    // moves up.
                                    int damage = ((objectSlots[idx * 5 + 1] & 0xFF) + 10) % 35;
                                    if (damage == 34) {
                                        if (objectSlots[idx * 5 + 3] > cameraX + 120) {
                                            // 3072 is 12 << 8: right of cameraX + 120 the sprite
                                            // gets direction 12, left of it direction 0, and
                                            // exactly on it a random one of the two.
                                            objectSlots[idx * 5 + 1] = (short)(3072 + (objectSlots[idx * 5 + 1] & 0xFF));
                                            break;
                                        }
                                        if (objectSlots[idx * 5 + 3] < cameraX + 120) {
                                            objectSlots[idx * 5 + 1] = (short)(0 + (objectSlots[idx * 5 + 1] & 0xFF));
                                            break;
                                        }
                                        objectSlots[idx * 5 + 1] = (short)((nextRandomLimit(2) * 12 << 8) + (objectSlots[idx * 5 + 1] & 0xFF));
                                        break;
                                    } else {
                                        if (damage > 3 && damage < 8) {
                                            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 7 / 1000;
                                            objectSlots[idx * 5 + 4] += 5;
                                            break;
                                        } else if (damage > 25 && damage < 30) {
                                            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 7 / 1000;
                                            objectSlots[idx * 5 + 4] -= 5;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        case 14: {
                            int animFrame6 = objectSlots[idx * 5 + 1] & 0xFF;
                            if (animFrame6 < 26 || ((objectSlots[idx * 5 + 1] & 0xFF) > 120 && (objectSlots[idx * 5 + 1] & 0xFF) < 132)) {
                                objectSlots[idx * 5 + 4] += 8;
                                break;
                            } else if ((objectSlots[idx * 5 + 1] & 0xFF) < 35) {
                                int slot = addObject(15, objectSlots[idx * 5 + 3], (short)(objectSlots[idx * 5 + 4] - 24), 1, 12, 0);
                                objectSlots[slot * 5 + 2] += 7;
                                break;
                            } else {
                                if ((objectSlots[idx * 5 + 1] & 0xFF) < 46) {
                                    objectSlots[idx * 5 + 4] -= 8;
                                }
                                break;
                            }
                        }
                        default:
                            break;
                    }
                } else {
                    // >=150
                    if ((objectSlots[idx * 5 + 1] & 0xFF) == 150) {
                        for (int i = 0; i < 20; i++) {
                            if (i == idx || objectSlots[i * 5] == 0) continue;
                            // For pattern 9, slots above 7 and for pattern 11 all slots burst
                            // along their own direction; the rest make a plain burst.
                            if ((bossCounter == 9 && i > 7) || bossCounter == 11) {
                                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], objectSlots[i * 5 + 1] >> 8, 8);
                            } else {
                                spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4], 0, 0);
                            }
                            objectSlots[i * 5] = 0;
                        }
                        objectSlots[idx * 5 + 2] = 0;
                    } else if ((objectSlots[idx * 5 + 1] & 0xFF) > 150) {
                        objectSlots[idx * 5 + 2] ^= 1;
                        // At timer 164 the sprite goes back to pattern 6 at cameraX + 120, y 112,
                        // with its timer byte cleared.
                        if ((objectSlots[idx * 5 + 1] & 0xFF) == 164) {
                            bossCounter = 6;
                            objectSlots[idx * 5 + 3] = (short)(cameraX + 120);
                            objectSlots[idx * 5 + 4] = (short)112;
                            objectSlots[idx * 5 + 1] &= 0xFF00;
                        }
                    }
                }
            }
        }
    }

    public void updateObject6307(int idx) {
        byte s0 = (byte)(objectSlots[idx * 5 + 0] & 0xFF);
        int tick = objectSlots[idx * 5 + 1] & 0xFF;

        if (s0 == 0 && tick > 10) {
            for (int i = 0; i < 8; i++) {
                if (idx == i) {
                    if (bossCounter == 6) {
                        // Only the slot equal to idx reaches here, so slots 0..7 map to
                        // bossCounter 7..14, which are the cases of the pattern switch in
                        // updateObject6306.
                        bossCounter = 7 + i;
                        // Index 81 is field 1 of slot 16 (16 * 5 + 1), so this clears slot 16's
                        // timer byte and keeps its direction byte.
                        objectSlots[81] &= 0xFF00;
                    }
                    if ((objectSlots[idx * 5 + 2] & 0xFF) == idx) {
                        // 264 packs high byte 1 with low byte 8; the other branch packs high byte
                        // 1 with low byte idx.
                        objectSlots[idx * 5 + 2] = 264;
                    } else {
                        objectSlots[idx * 5 + 2] = (short)(256 + idx);
                    }
                    if ((objectSlots[81] & 0xFF) == 14) {
                        objectSlots[idx * 5] = 0;
                    }
                } else if (objectSlots[i * 5] != 0) {
                    if (i < idx) {
                        spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4],
                             ((objectSlots[idx * 5 + 1] >> 8) + (idx - i) * 21) % 24, 8);
                    } else {
                        spawnEffect(5, objectSlots[i * 5 + 3], objectSlots[i * 5 + 4],
                             objectSlots[i * 5 + 1] >> 8, 8);
                    }
                    objectSlots[i * 5] = 0;
                }
            }
        } else if (tick < 9) {
            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 6 / 1000;
            objectSlots[idx * 5 + 4] -= sine((objectSlots[idx * 5 + 1] >> 8)) * 6 / 1000;
            // 1794 is 0x0702: high byte 7 and low byte 2 in field 0.
            objectSlots[idx * 5] = 1794;
        } else if (tick < 81) {
            int angle = objectSlots[idx * 5 + 1] >> 8;
            if (angle == 0) {
                // 5888 is 23 << 8, so direction 0 wraps to 23 instead of going negative.
                objectSlots[idx * 5 + 1] += 5888;
            } else {
                objectSlots[idx * 5 + 1] -= 256;
            }
            // Indexes 83 and 84 are the x and y of slot 16, so during timers 9..80 the sprite
            // circles slot 16 at radius 48.
            objectSlots[idx * 5 + 3] = (short)(objectSlots[83] + cosine((objectSlots[idx * 5 + 1] >> 8)) * 48 / 1000);
            objectSlots[idx * 5 + 4] = (short)(objectSlots[84] - sine((objectSlots[idx * 5 + 1] >> 8)) * 48 / SCALE);
        } else if (tick > 155) {
            if (tick == 157) {
                // Timer 157 drops to 8, which is below 9, so the sprite re-enters the
                // straight-line branch.
                objectSlots[idx * 5 + 1] -= 149;
            }
        } else if (tick > 83) {
            int angle = objectSlots[idx * 5 + 1] >> 8;
            if (angle == 23) {
                // Direction 23 wraps to 0; the orbit here runs the opposite way from the branch
                // for timers 9..80.
                objectSlots[idx * 5 + 1] -= 5888;
            } else {
                objectSlots[idx * 5 + 1] += 256;
            }
            objectSlots[idx * 5 + 3] = (short)(objectSlots[83] + cosine((objectSlots[idx * 5 + 1] >> 8)) * 48 / 1000);
            objectSlots[idx * 5 + 4] = (short)(objectSlots[84] - sine((objectSlots[idx * 5 + 1] >> 8)) * 48 / SCALE);
        }
    }

    public void updateObject6308(int idx) {
        // Slots above 16 are pinned to slot 16's position (indexes 83 and 84), and their field 0
        // low byte is cleared.
        if (idx > 16) {
            objectSlots[idx * 5 + 3] = objectSlots[83];
            objectSlots[idx * 5 + 4] = objectSlots[84];
            objectSlots[idx * 5 + 0] &= 0xFF00;
        } else if ((objectSlots[idx * 5 + 0] & 0xFF) == 0) {
            objectSlots[idx * 5 + 0] = 0;
            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4],
                 (objectSlots[idx * 5 + 1] & 0xFF) > 10 ? (objectSlots[idx * 5 + 1] >> 8) + 12 : objectSlots[idx * 5 + 1] >> 8, 8);
        } else {
            objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 6 / 1000;
            // The vertical step shrinks as the timer byte grows: timer 0 moves 10/6 as far
            // vertically as horizontally, and timer 10 not at all.
            objectSlots[idx * 5 + 4] -= sine((objectSlots[idx * 5 + 1] >> 8)) * (10 - (objectSlots[idx * 5 + 1] & 0xFF)) / 1000;
            if (objectSlots[idx * 5 + 4] >= 200) {
                // At y of 200 or more the sprite gets a new direction of 3 plus a random value and
                // a timer byte of 0 or 1.
                objectSlots[idx * 5 + 1] = (short)((3 + nextRandomLimit(7) << 8) + nextRandomLimit(2));
            }
        }
    }

    public void updateObject6309(int idx) {
        // The low nibble of field 0 is set to 0x0F, so the s0 == 0 checks used elsewhere do not
        // match this slot.
        objectSlots[idx * 5 + 0] |= 0x0F;
        objectSlots[idx * 5 + 3] += cosine((objectSlots[idx * 5 + 1] >> 8)) * 6 / 1000;
        objectSlots[idx * 5 + 4] -= sine((objectSlots[idx * 5 + 1] >> 8)) * 6 / 1000;

        if (objectSlots[idx * 5 + 3] <= cameraX + 16 || objectSlots[idx * 5 + 3] >= cameraX + 224) {
            if (objectSlots[idx * 5 + 1] >> 8 > 12) {
                // A side hit mirrors the direction across the vertical axis and keeps it in 0..23:
                // 3 becomes 9, and 15 becomes 21 (36 - 15).
                objectSlots[idx * 5 + 1] = (short)(36 - (objectSlots[idx * 5 + 1] >> 8) << 8);
            } else {
                objectSlots[idx * 5 + 1] = (short)(12 - (objectSlots[idx * 5 + 1] >> 8) << 8);
            }
        }
        if (objectSlots[idx * 5 + 4] <= 48 || objectSlots[idx * 5 + 4] >= 200) {
            // A top or bottom hit maps d to 24 - d; for example 3 becomes 21.
            objectSlots[idx * 5 + 1] = (short)(24 - (objectSlots[idx * 5 + 1] >> 8) << 8);
        }
    }

    public void updateObject6310(int idx) {
        byte s0 = (byte)(objectSlots[idx * 5 + 0] & 0xFF);
        // A slot whose field 0 low byte reaches 0 is cleared completely and leaves one type-5
        // sprite at its position.
        if (s0 == 0) {
            objectSlots[idx * 5 + 0] = 0;
            spawnEffect(5, objectSlots[idx * 5 + 3], objectSlots[idx * 5 + 4], 0, 0);
        }
    }

    public void updateObject6311(int idx) {
        objectSlots[idx * 5 + 0] |= 0x0F;

        if (((objectSlots[idx * 5 + 1] & 0xFF) - 1) % 24 < 12) {
            // idx / 3 * 3 is the first slot of the group of three, and idx % 3 sets the radius to
            // 0, 28 or 56; for idx 5 the anchor is slot 3 and the radius is 56.
            objectSlots[idx * 5 + 3] = (short)(objectSlots[idx / 3 * 3 * 5 + 3] + cosine((objectSlots[idx * 5 + 1] & 0xFF) % 24) * (28 * (idx % 3)) / 1000);
            objectSlots[idx * 5 + 4] = (short)(objectSlots[idx / 3 * 3 * 5 + 4] - sine((objectSlots[idx * 5 + 1] & 0xFF) % 24) * (28 * (idx % 3)) / SCALE);
        } else {
            if (idx % 3 != 1) {
                // Outside the circling half of each 24-tick cycle, slots 0 and 2 of a group sit 28
                // left and right of the group's middle slot.
                objectSlots[idx * 5 + 3] = (short)(objectSlots[(idx / 3 * 3 + 1) * 5 + 3] + 28 * (idx % 3 - 1));
            }
        }
    }

    /**
     * Angle is the high byte of word 1 and counts 24 steps around the circle. The trig results are
     * divided by 1000 to give pixels. The low byte of word 1 is a timer that these update methods
     * read but never advance.
     */
    public void updateObject6312(int index) {
        if ((objectSlots[index * 5 + 0] & 0xff) != 0 && !playerDead) {
            // Timer values 0 to 31 of each 64 step the angle forward and 32 to 63 step it back,
            // adding 23 to go back one step mod 24. So the sprite sways rather than circling.
            if ((objectSlots[index * 5 + 1] & 0xff) % 64 < 32) {
                objectSlots[index * 5 + 1] = (short) ((((objectSlots[index * 5 + 1] >> 8) + 1) % 24 << 8) + (objectSlots[index * 5 + 1] & 0xff));
            } else {
                objectSlots[index * 5 + 1] = (short) ((((objectSlots[index * 5 + 1] >> 8) + 23) % 24 << 8) + (objectSlots[index * 5 + 1] & 0xff));
            }
            // Radius stays at 64 up to timer 64, then shrinks by half a pixel per tick (timer 80
            // gives 56), holds 56 to timer 108, then is 164 minus the timer. Timer 109 gives 55
            // and timer 164 gives 0.
            int radius = 164 - (objectSlots[index * 5 + 1] & 0xff);
            if ((objectSlots[index * 5 + 1] & 0xff) < 65) {
                radius = 64;
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 81) {
                radius = 64 - (((objectSlots[index * 5 + 1] & 0xff) - 64) / 2);
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 109) {
                radius = 56;
            }
            objectSlots[index * 5 + 3] = (short) ((playerPosX + (cosine(objectSlots[index * 5 + 1] >> 8) * radius) / 1000));
            // The orbit centre is 20 pixels above the player unless playerAnimState is exactly 8463.
            objectSlots[index * 5 + 4] = (short) ((playerPosY - (playerAnimState == 8463 ? 0 : 20) - (sine(objectSlots[index * 5 + 1] >> 8) * radius) / 1000));
        } else {
            // With no flags left, or while playerDead is set, the slot is cleared and its last position and
            // angle go to a type 5 slot.
            objectSlots[index * 5] = 0;
            spawnEffect(5, objectSlots[index * 5 + 3], objectSlots[index * 5 + 4], objectSlots[index * 5 + 1] >> 8, 8);
        }
    }

    public void updateObject6313(int index) {
        objectSlots[index * 5 + 3] += (cosine(objectSlots[index * 5 + 1] >> 8) * 6) / 1000;
        // Vertical speed is 8 minus the timer. At angle sine 1000, timer 0 rises 8 pixels and
        // timer 12 falls 4, so the path arcs and comes down.
        objectSlots[index * 5 + 4] -= (sine(objectSlots[index * 5 + 1] >> 8) * (8 - (objectSlots[index * 5 + 1] & 0xff))) / 1000;
        // The slot is dropped only once y passes 200. A sprite that never falls that far keeps its
        // slot.
        if (objectSlots[index * 5 + 4] > 200) {
            objectSlots[index * 5] = 0;
            spawnEffect(5, objectSlots[index * 5 + 3], objectSlots[index * 5 + 4], objectSlots[index * 5 + 1] >> 8, 8);
        }
    }

    /**
     * Slots 0 to 4 form the left group and 5 to 9 the right, with index % 5 as the place in the
     * group. Place 4 has its flags byte cleared; the others get the low four bits set.
     */
    public void updateObject6314(int index) {
        if (index % 5 == 4) {
            objectSlots[index * 5] &= (short) 0xff00;
        } else {
            objectSlots[index * 5] |= 0x000f;
        }
        if ((objectSlots[index * 5 + 1] & 0xff) < 10) {
            objectSlots[index * 5 + 4] += 2;
            // Each place starts its extra 8-pixel fall at a different timer (place p after 2p), so
            // the group spreads out vertically.
            if ((objectSlots[index * 5 + 1] & 0xff) > (index % 5) * 2) {
                objectSlots[index * 5 + 4] += 8;
            }
            int offset = -3 + (index / 5) * 6;
            if (index % 5 == 0 || index % 5 == 3) {
                offset = -2 + (index / 5) * 4;
            } else if (index % 5 == 4) {
                offset = -1 + (index / 5) * 2;
            }
            objectSlots[index * 5 + 3] += offset;
        } else {
            // From timer 10 the motion repeats every 35 ticks; timer 10 gives step 0.
            int step = ((objectSlots[index * 5 + 1] & 0xff) + 25) % 35;
            // The side comes from the anchor's angle and is expected to be -1 or 1. A zero leaves
            // every horizontal move here at zero.
            int side = cosine(objectSlots[81] >> 8) / 1000;
            if (step < 4) {
                // Only the group on the side the anchor faces takes this hop.
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 0 || index % 5 == 3) {
                        objectSlots[index * 5 + 4] -= 5;
                    } else if (index % 5 == 4) {
                        objectSlots[index * 5 + 4] -= 3;
                    } else {
                        objectSlots[index * 5 + 4] -= 6;
                    }
                    if (index % 5 == 3) {
                        objectSlots[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 2) {
                        objectSlots[index * 5 + 3] += side * 4;
                    } else if (index % 5 == 1) {
                        objectSlots[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 0) {
                        objectSlots[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step < 8) {
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    objectSlots[index * 5 + 3] += side * 7;
                    objectSlots[index * 5 + 4] += 5;
                } else {
                    if (index % 5 == 1 || index % 5 == 2) {
                        objectSlots[index * 5 + 4]--;
                    } else if (index % 5 == 4) {
                        objectSlots[index * 5 + 4] += 2;
                    }
                    if (index % 5 == 3) {
                        objectSlots[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        objectSlots[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        objectSlots[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        objectSlots[index * 5 + 3] += side * 7;
                    }
                }
            } else if (step > 25 && step < 30) {
                if (index % 5 == 1 || index % 5 == 2) {
                    objectSlots[index * 5 + 4]++;
                } else if (index % 5 == 4) {
                    objectSlots[index * 5 + 4] -= 2;
                }
                if (side == -1 && index < 5 || (side == 1 && index > 4)) {
                    if (index % 5 == 3) {
                        objectSlots[index * 5 + 3] += side * 5;
                    } else if (index % 5 == 2) {
                        objectSlots[index * 5 + 3] += side * 3;
                    } else if (index % 5 == 1) {
                        objectSlots[index * 5 + 3] += side * 2;
                    } else if (index % 5 == 4) {
                        objectSlots[index * 5 + 3] += side * 7;
                    }
                } else if (index % 5 == 3) {
                    objectSlots[index * 5 + 3] += side * 9;
                } else if (index % 5 == 2) {
                    objectSlots[index * 5 + 3] += side * 11;
                } else if (index % 5 == 1) {
                    objectSlots[index * 5 + 3] += side * 12;
                } else if (index % 5 == 4) {
                    objectSlots[index * 5 + 3] += side * 7;
                } else {
                    objectSlots[index * 5 + 3] += side * 14;
                }
            }
        }
    }

    public void updateObject6315(int index) {
        objectSlots[index * 5] |= 0x000f;
        if ((objectSlots[index * 5 + 1] & 0xff) < 3) {
            objectSlots[index * 5 + 4] -= 16;
        } else if ((objectSlots[index * 5 + 1] & 0xff) < 111) {
            // Y swings around 176 by up to 32 pixels, stepping through even angles 0 to 22, one
            // cycle per 12 timer ticks.
            objectSlots[index * 5 + 4] = (short) (176 + (cosine(((objectSlots[index * 5 + 1] & 0xff) - 2) % 12 * 2) * 32) / 1000);
            objectSlots[index * 5 + 3] += (cosine(objectSlots[index * 5 + 1] >> 8) * 12) / 1000;
            // X is held inside the 240-pixel span starting at cameraX.
            if (objectSlots[index * 5 + 3] < cameraX) {
                objectSlots[index * 5 + 3] = (short) cameraX;
            } else if (objectSlots[index * 5 + 3] > cameraX + 240) {
                objectSlots[index * 5 + 3] = (short) (cameraX + 240);
            }
            if ((((objectSlots[index * 5 + 1] & 0xff) - 3) % 28) == 13) {
                // This toggles 12 in the angle every 28 ticks, so angle 0 becomes 12 and back,
                // reversing the horizontal drift.
                objectSlots[index * 5 + 1] ^= 0x0c00;
            }
        } else if ((objectSlots[index * 5 + 1] & 0xff) < 114) {
            objectSlots[index * 5 + 4] -= 16;
        } else if ((objectSlots[index * 5 + 1] & 0xff) < 116) {
            objectSlots[index * 5 + 4] += 16;
        } else {
            objectSlots[index * 5] = 0;
        }
    }

    public void updateObject6431(int index) {
        // This steps down by 8 and wraps from 0 to 224. It relies on the value being a multiple of
        // 8, as the 32 set on formation entry is.
        backdropY -= 8;
        if (backdropY == 0) {
            backdropY = 224;
        }
        if ((objectSlots[index * 5 + 0] & 0xff) == 0) {
            // The sixteenth defeat pays out once. The count moves to 16 so this branch is not
            // taken again, and slots 0 to 15 are cleared.
            if (bossCounter == 15) {
                addScore(8000);
                bossCounter++;
                for (int n = 0; n < 16; n++) {
                    objectSlots[n * 5] = 0;
                }
                objectSlots[index * 5 + 1] &= (short) 0xff00;
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 100) {
                spawnEffect(5, objectSlots[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, objectSlots[index * 5 + 4] - 40, 18, 8);
                spawnEffect(5, objectSlots[index * 5 + 3] - 28 + nextRandomLimit(8) * 8, objectSlots[index * 5 + 4] - 40, 18, 8);
                if ((objectSlots[index * 5 + 1] & 0xff) > 70) {
                    objectSlots[index * 5 + 4] += 4;
                }
                if (playerAnimState >> 12 == 4) {
                    heldKeys &= 0x300;
                    updateHero();
                    playerFacingRight = true;
                    heroLocked = true;
                    if (currentWeapon == 6) {
                        resetPlayerBullets();
                    }
                }
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 200) {
                spawnEffect(5, cameraX + 20 + nextRandomLimit(26) * 8, cameraY + 224, 6, 8);
                spawnEffect(5, cameraX + 20 + nextRandomLimit(26) * 8, cameraY + 224, 6, 8);
                // Ticks 100 to 149 move the scene down 1 pixel each and ticks 150 to 199 move it
                // up 4 each. That gives 50 down and 200 up, a net 150 up.
                if ((objectSlots[index * 5 + 1] & 0xff) < 150) {
                    propSlots[2]++;
                    propSlots[6]++;
                    playerPosY++;
                    climbPoints[1]++;
                } else {
                    propSlots[2] -= 4;
                    propSlots[6] -= 4;
                    playerPosY -= 4;
                    climbPoints[1] -= 4;
                }
            } else {
                bossCounter = -1;
                objectSlots[index * 5] = 0;
                // This also clears the next two slots, which must belong to this sprite.
                objectSlots[(index + 1) * 5] = 0;
                objectSlots[(index + 2) * 5] = 0;
            }
        } else if ((objectSlots[index * 5 + 1] & 0xff) < 9) {
            if (cameraY != 0) {
                cameraY -= 8;
                objectSlots[index * 5 + 4] -= 4;
            }
            if (backdropY % 16 == 8) {
                // A 16-row strip is redrawn on every other step, with backdropImages[0] drawn twice 256
                // pixels apart to cover the width.
                bufferGraphics.setClip(0, (backdropY / 16) * 16, 256, 16);
                bufferGraphics.drawImage(backdropImages[0], 96, (backdropY / 32) * backdropImages[0].getHeight(), 0);
                bufferGraphics.drawImage(backdropImages[0], -160, (backdropY / 32) * backdropImages[0].getHeight(), 0);
            }
        } else if ((objectSlots[index * 5 + 1] & 0xff) < 48) {
            if ((objectSlots[index * 5 + 1] & 0xff) < 35) {
                // Ticks 9 to 34 shift the player, both propSlots entries and all 15 spawn y values (odd
                // entries of climbPoints) down 4 per tick, keeping them level with the scrolled
                // scene.
                propSlots[2] += 4;
                propSlots[6] += 4;
                for (int n = 0; n < 15; n++) {
                    climbPoints[n * 2 + 1] += 4;
                }
                playerPosY += 4;
            } else {
                heroLocked = false;
            }
        } else if ((objectSlots[index * 5 + 1] & 0xff) == 48) {
            // At tick 48 the next pattern is chosen. 12 always goes to 13. 14 goes to 15 or 16. 15
            // goes to 16, or to 12 when the random value is 2. 16 goes to 15, or to 12 when it is
            // 2.
            switch (objectSlots[index * 5 + 1] >> 8) {
                case 12:
                    objectSlots[index * 5 + 1] += 256;
                    break;
                case 14:
                    objectSlots[index * 5 + 1] += 256 + nextRandomLimit(2) * 256;
                    break;
                case 15:
                    objectSlots[index * 5 + 1] += 256 - nextRandomLimit(3) / 2 * 1024;
                    break;
                case 16:
                    objectSlots[index * 5 + 1] += -256 - nextRandomLimit(3) / 2 * 768;
                    break;
            }
            // Landing on 12 also moves the timer from 48 to 72.
            if (objectSlots[index * 5 + 1] >> 8 == 12) {
                objectSlots[index * 5 + 1] += 24;
            }
        } else if ((objectSlots[index * 5 + 1] & 0xff) == 95) {
            // Tick 95 rewinds the timer to 47, so a new pattern is chosen at the next 48.
            objectSlots[index * 5 + 1] -= 48;
        } else if (objectSlots[index * 5 + 1] >> 8 == 13) {
            if ((objectSlots[index * 5 + 1] & 0xff) == 57) {
                objectSlots[index * 5 + 1] += 256;
            }
        } else if (objectSlots[index * 5 + 1] >> 8 == 14 && (objectSlots[index * 5 + 1] & 0xff) > 57) {
            // Ticks 58 to 73 move down 48, ticks 74 to 83 move up 80, and ticks 84 to 91 move down
            // 32. The net is zero.
            if ((objectSlots[index * 5 + 1] & 0xff) < 74) {
                objectSlots[index * 5 + 4] += 3;
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 84) {
                objectSlots[index * 5 + 4] -= 8;
            } else if ((objectSlots[index * 5 + 1] & 0xff) < 92) {
                objectSlots[index * 5 + 4] += 4;
            }
        }
    }

    public void updateObject6432(int index) {
        objectSlots[index * 5] |= 0x000f;
        // Arrival is tested by equality while moving 6 per call, so the starting gap must be a
        // multiple of 6 or the sprite overshoots back and forth.
        if (objectSlots[index * 5 + 3] == cameraX + 120) {
            if (objectSlots[80] >> 8 != 31) {
                showLoadingBox();
                objectImage = null;
                // backdropImages[0] is replaced before the formation starts, and updateObject6431
                // draws it.
                backdropImages[0] = loadImage("630");
                // Clearing slot 16 first lets the addObject call with start 16 land the anchor
                // exactly there.
                objectSlots[80] = 0;
                addObject(31, objectSlots[index * 5 + 3], objectSlots[index * 5 + 4], -1, 12, 16);
                screenShaking = false;
                for (int n = 0; n < 6; n++) {
                    // The six arm pieces take the first free slots from 0. updateObject6433 expects
                    // them in slots 0 to 5, so those must be free here. Pieces n=0 and 3 are type
                    // 34.
                    addObject(n % 3 == 0 ? 34 : 33, (short) (objectSlots[index * 5 + 3] + (n < 3 ? -40 : 40)),
                            (short) (objectSlots[index * 5 + 4] + 16), n % 3 == 0 ? 3 : 2, n < 3 ? 12 : 0, 0);
                }
                for (int n = 6; n < 16; n++) {
                    // The two five-piece chains are expected in slots 6 to 10 and 11 to 15.
                    addObject((n - 6) % 5 == 0 ? 34 : 33, (short) (objectSlots[index * 5 + 3] + (n < 11 ? -56 : 56)),
                            (short) (objectSlots[index * 5 + 4] - 16), (n - 6) % 5 == 0 ? 3 : 2, n < 11 ? 12 : 0, 0);
                }
                bossAwake = false;
                scrollingUp = true;
                backdropY = 32;
            } else {
                objectSlots[index * 5 + 4] = objectSlots[84];
                objectSlots[index * 5 + 1] &= (short) 0xff00;
            }
        } else if (objectSlots[index * 5 + 3] > cameraX + 120) {
            objectSlots[index * 5 + 3] -= 6;
        } else {
            objectSlots[index * 5 + 3] += 6;
        }
    }

    public void updateObject6433(int index) {
        int angle;
        objectSlots[index * 5] |= 0x000f;
        int dirIndex = 0;
        int dist = 0;
        // In each arm of three, slot 2 or 5 hangs off the anchor and the other two hang off the
        // next higher slot. Higher slots must be placed first or the chain lags a frame.
        if (index < 6) {
            if ((objectSlots[index * 5 + 1] & 0xff) < 13) {
                // The angle climbs for 12 ticks and then returns. Base 0 gives 18 at timer 0, 6 at
                // timer 12 and 19 at timer 23. The timer resets at 24, below.
                angle = ((18 + (objectSlots[index * 5 + 1] >> 8) + (objectSlots[index * 5 + 1] & 0xff)) % 24);
            } else {
                angle = ((18 + (objectSlots[index * 5 + 1] >> 8) + (24 - (objectSlots[index * 5 + 1] & 0xff))) % 24);
            }
            if (index % 3 == 2) {
                objectSlots[index * 5 + 3] = (short) (objectSlots[83] + (index < 3 ? -40 : 40) + (cosine(angle) * 6) / 1000);
                objectSlots[index * 5 + 4] = (short) (objectSlots[84] + 24 - (sine(angle) * 8) / 1000);
            } else {
                objectSlots[index * 5 + 3] = (short) (objectSlots[(index + 1) * 5 + 3] + (cosine(angle) * 12) / 1000);
                objectSlots[index * 5 + 4] = (short) (objectSlots[(index + 1) * 5 + 4] - (sine(angle) * 16) / 1000);
            }
            if (objectSlots[index * 5 + 0] >> 8 == 34) {
                if (angle > 12) {
                    objectSlots[index * 5 + 2] = (short) 0x0301;
                } else {
                    objectSlots[index * 5 + 2] = (short) 0x0300;
                }
            }
        } else {
            // With any other anchor pattern, direction and distance stay 0 and each piece sits on
            // its parent.
            switch (objectSlots[81] >> 8) {
                case 12:
                    if ((objectSlots[index * 5 + 1] & 0xff) < 13) {
                        dirIndex = ((18 + (objectSlots[index * 5 + 1] >> 8) + (objectSlots[index * 5 + 1] & 0xff)) % 24);
                    } else {
                        dirIndex = ((18 + (objectSlots[index * 5 + 1] >> 8) + (24 - (objectSlots[index * 5 + 1] & 0xff))) % 24);
                    }
                    dist = 8;
                    break;
                case 13:
                    dirIndex = ((18 + (objectSlots[index * 5 + 1] >> 8)) % 24);
                    dist = 8 - (objectSlots[index * 5 + 1] & 0xff);
                    break;
                case 14:
                    if ((objectSlots[81] & 0xff) < 74) {
                        dirIndex = 18;
                        dist = ((objectSlots[81] & 0xff) - 57) / 2;
                        break;
                    } else if ((objectSlots[81] & 0xff) < 87) {
                        dirIndex = 6;
                        dist = 82 - (objectSlots[81] & 0xff);
                        break;
                    } else if ((objectSlots[81] & 0xff) < 90) {
                        dirIndex = 6;
                        // Ticks 87 to 89 give a negative distance of -3 to -1, placing the piece
                        // on the opposite side.
                        dist = (objectSlots[81] & 0xff) - 90;
                        break;
                    } else {
                        dirIndex = 18;
                        dist = 0;
                        break;
                    }
                case 15:
                    // Pattern 15 swings only the left chain (slots 6 to 10) and pattern 16 only
                    // the right (11 to 15). The other chain hangs straight down.
                    if (index < 11) {
                        if ((objectSlots[81] & 0xff) < 66) {
                            dirIndex = ((15 + (objectSlots[index * 5 + 1] >> 8) + (objectSlots[81] & 0xff) - 47) % 24);
                            dist = (objectSlots[81] & 0xff) - 48;
                            break;
                        } else if ((objectSlots[81] & 0xff) < 72) {
                            dirIndex = 21;
                            dist = 18;
                            break;
                        } else if ((objectSlots[81] & 0xff) < 90) {
                            dirIndex = ((15 + (objectSlots[index * 5 + 1] >> 8) + (90 - (objectSlots[81] & 0xff))) % 24);
                            dist = 90 - (objectSlots[81] & 0xff);
                            break;
                        } else {
                            dirIndex = 18;
                            dist = 0;
                            break;
                        }
                    } else {
                        dirIndex = 6;
                        dist = 0;
                        break;
                    }
                case 16:
                    if (index > 10) {
                        if ((objectSlots[81] & 0xff) < 66) {
                            dirIndex = ((9 + (objectSlots[index * 5 + 1] >> 8) + 71 - (objectSlots[81] & 0xff)) % 24);
                            dist = (objectSlots[81] & 0xff) - 48;
                            break;
                        } else if ((objectSlots[81] & 0xff) < 72) {
                            dirIndex = 15;
                            dist = 18;
                            break;
                        } else if ((objectSlots[81] & 0xff) < 90) {
                            dirIndex = ((9 + (objectSlots[index * 5 + 1] >> 8) + (objectSlots[81] & 0xff) - 66) % 24);
                            dist = 90 - (objectSlots[81] & 0xff);
                            break;
                        } else {
                            dirIndex = 18;
                            dist = 0;
                            break;
                        }
                    } else {
                        dirIndex = 6;
                        dist = 0;
                        break;
                    }
            }
            if (objectSlots[index * 5 + 0] >> 8 == 34) {
                if (dirIndex < 12) {
                    objectSlots[index * 5 + 2] = (short) 0x0301;
                } else {
                    objectSlots[index * 5 + 2] = (short) 0x0300;
                }
            }
            // Slots 10 and 15 are the chain roots, 52 pixels either side of the anchor. The other
            // pieces follow the next higher slot with the vertical offset doubled.
            if ((index - 6) % 5 == 4) {
                objectSlots[index * 5 + 3] = (short) (objectSlots[83] + (index < 11 ? -52 : 52) + (cosine(dirIndex) * dist) / 1000);
                objectSlots[index * 5 + 4] = (short) (objectSlots[84] - 8 + (sine(dirIndex) * dist) / 1000);
            } else {
                objectSlots[index * 5 + 3] = (short) (objectSlots[(index + 1) * 5 + 3] + (cosine(dirIndex) * dist) / 1000);
                objectSlots[index * 5 + 4] = (short) (objectSlots[(index + 1) * 5 + 4] + (sine(dirIndex) * dist * 2) / 1000);
            }
        }
        if ((objectSlots[index * 5 + 1] & 0xff) == 24) {
            objectSlots[index * 5 + 1] &= (short) 0xff00;
        }
    }

    // Fills the first free slot from start on and returns its index, or -1 if all are taken.
    public int addObject(int type, short x, short y, int dir, int frame, int start) {
        for (; start < 20; start++) {
            if (objectSlots[start * 5] == 0) {
                // A direction of -1 selects the default: 0 for type 31, otherwise type minus 1.
                if (type == 31 && dir == -1) {
                    dir = 0;
                } else if (dir == -1) {
                    dir = type - 1;
                }
                // Types 31 to 33 read hitPointTable columns 0 to 2, and the value becomes the low
                // flags byte.
                objectSlots[start * 5] = (short) ((type << 8) + hitPointTable[phaseNumber][type % 31]);
                if (stageNumber == 4 && phaseNumber == 1 && type == 31 && dir == 1) {
                    // This raises the flags byte to 15 times the table value, which stays inside
                    // the low byte only while the value is at most 17.
                    objectSlots[start * 5] += hitPointTable[phaseNumber][type % 31] * 14;
                }
                objectSlots[start * 5 + 1] = (short) (frame << 8);
                objectSlots[start * 5 + 2] = (short) (dir << 8);
                objectSlots[start * 5 + 3] = x;
                objectSlots[start * 5 + 4] = y;
                // objectUpperLevel is set only in stageNumber 2 phaseNumber 0 and keeps its old value otherwise.
                // The box bounds are inclusive.
                if (stageNumber == 2 && phaseNumber == 0) {
                    if (x >= 384 && x <= 512 && y >= 432 && y <= 528) {
                        objectUpperLevel[start] = false;
                    } else {
                        objectUpperLevel[start] = true;
                    }
                }
                return start;
            }
        }
        return -1;
    }

    /**
     * Returns false for exactly the eight listed object codes and true for every other value.
     */
    public boolean canTouchPlayer(int code) {
        if (code == 1008 || code == 3005 || code == 3408 ||
                code == 4003 || code == 4004 || code == 4006 ||
                code == 6111 || code == 6307) {
            return false;
        }
        return true;
    }

    public void updateObjects() {
        for (int slot = 0; slot < 20; slot++) {
            if (objectSlots[slot * 5] != 0) {
                // This increments the whole word, so a counter past 255 carries into the angle
                // byte. Handlers that clear the counter with &= 0xff00 keep that from happening.
                objectSlots[slot * 5 + 1]++;
                // object code: type + stageNumber * 1000 + phaseNumber * 100
                int code = (objectSlots[slot * 5 + 0] >> 8) + stageNumber * 1000 + phaseNumber * 100;
                if ((!playerDead && playerCountdown == 0 || barrierActive) && (objectSlots[slot * 5 + 0] & 0xff) > 0 && canTouchPlayer(code)) {
                    byte frame;
                    byte[] hitboxes;
                    if (objectSlots[slot * 5 + 0] >> 8 >= 31) {
                        frame = extraObjectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xff];
                        hitboxes = this.extraObjectBoxes;
                    } else {
                        frame = objectAnims[objectSlots[slot * 5 + 2] >> 8][objectSlots[slot * 5 + 2] & 0xff];
                        hitboxes = objectBoxes;
                    }
                    int facing;
                    if (cosine(objectSlots[slot * 5 + 1] >> 8) <= 0) {
                        facing = 1;
                    } else {
                        facing = -1;
                    }
                    // Hitboxes are four bytes per frame. Bytes 0 and 2 give the horizontal extent
                    // and bytes 1 and 3 the vertical one. With facing -1 the horizontal pair is
                    // swapped and negated, which mirrors the box about the object's x. For
                    // example, with x 100 and bytes 0 and 2 at -4 and 12, facing 1 spans 96..112
                    // and facing -1 spans 88..104.
                    if (checkRectCollision(objectSlots[slot * 5 + 3] + hitboxes[frame * 4 + 1 - facing] * facing, objectSlots[slot * 5 + 3] + hitboxes[frame * 4 + 1 + facing] * facing,
                            objectSlots[slot * 5 + 4] + hitboxes[frame * 4 + 1], objectSlots[slot * 5 + 4] + hitboxes[frame * 4 + 3])) {
                        // In world 2, contact counts only when the player and the object are on
                        // the same depth layer: state 1 with the object behind, or state 0 with it
                        // in front. Elsewhere, codes 3005 and 3007 never hurt. A 3007 is picked up
                        // instead if nothing is carried.
                        if (stageNumber == 2 && (playerState == 1 && objectUpperLevel[slot] || playerState == 0 && !objectUpperLevel[slot]) || stageNumber != 2 && code != 3005 && code != 3007) {
                            // While invincible, contact drains one hit point from the object
                            // instead of hurting the player.
                            if (barrierActive) {
                                objectSlots[slot * 5]--;
                            } else {
                                beginDying();
                            }
                        } else if (carrierSlot == -1 && !playerDead && code == 3007) {
                            carrierSlot = (byte) slot;
                            if (playerAnimState != 8463) {
                                playerAnimState = 12306;
                            }
                        }
                    }
                }
                // A handler that ends in break goes on to the animation wrap and the off-screen
                // culling below. One that ends in continue skips both for this slot. One that ends
                // in return stops the update for every later slot this frame.
                switch (code) {
                    case 1001:
                        updateObject1001(slot);
                        break;
                    case 1002:
                    case 1010:
                    case 1102:
                        updateObject1002(slot, code);
                        break;
                    case 1003:
                    case 1103:
                        updateObject1003(slot);
                        break;
                    case 1004:
                        updateObject1004(slot);
                        break;
                    case 1005:
                        updateObject1005(slot);
                        break;
                    case 1006:
                        updateObject1006(slot);
                        break;
                    case 1007:
                        updateObject1007(slot);
                        break;
                    case 1008:
                        // A 1008 with no hit points left becomes type 19 with animation 18 and 0
                        // HP. That is code 1019 on the next frame, so the 1500 points are awarded
                        // once. It then falls into 1009 to reset the counter.
                        if ((objectSlots[slot * 5 + 0] & 0xff) == 0) {
                            objectSlots[slot * 5] = 4864;
                            objectSlots[slot * 5 + 2] = 4608;
                            addScore(1500);
                        }
                    case 1009:
                        objectSlots[slot * 5 + 1] &= 0xff00;
                        continue;
                    case 1011:
                    case 1111:
                        updateObject1011(slot);
                        break;
                    case 1012:
                    case 1112:
                        updateObject1012(slot);
                        break;
                    case 1013:
                        updateObject1013(slot);
                        break;
                    case 1014:
                        updateObject1014(slot);
                        break;
                    case 1016:
                    case 1018:
                    case 1116:
                        updateObject1016(slot);
                        break;
                    case 1019:
                        updateObject1019(slot);
                        break;
                    case 1031:
                    case 1131:
                    case 3031:
                    case 3131:
                    case 3231:
                    case 3331:
                        updateObject1031(slot);
                        break;
                    case 1101:
                        updateObject1101(slot);
                        break;
                    case 1104:
                        updateObject1104(slot);
                    case 1105:
                        updateObject1105(slot);
                        break;
                    case 1106:
                        updateObject1106(slot);
                        break;
                    case 1301:
                        updateObject1301(slot);
                    case 1302:
                        updateObject1302(slot);
                        break;
                    case 1303:
                        updateObject1303(slot);
                        break;
                    case 1304:
                        updateObject1304(slot);
                    case 1305:
                        // Keeps the hit points of slot 2 (word 10) equal to setting 5 of the
                        // current stage. 1305 and 1307 fall through to 1310, which resets the
                        // counter and skips culling.
                        if ((objectSlots[10] & 0xff) != hitPointTable[phaseNumber][5]) {
                            objectSlots[10] = (short) ((objectSlots[10] >> 8 << 8) + hitPointTable[phaseNumber][5]);
                        }
                    case 1307:
                        // Word 40 is slot 8's type word. Zeroing it frees that slot once its hit
                        // points reach 0, so the burst and the 1000 points happen once.
                        if ((objectSlots[40] & 0xff) == 0 && slot == 8) {
                            objectSlots[40] = 0;
                            spawnEffect(5, objectSlots[slot * 5 + 3] - 28, objectSlots[slot * 5 + 4] - 64, 0, 0);
                            addScore(1000);
                        }
                    case 1310:
                        objectSlots[slot * 5 + 1] &= 0xff00;
                        continue;
                    case 1306:
                        if (updateObject1306(slot)) {
                            return;
                        }
                        continue;
                    case 1308:
                    case 1309:
                        // The counter rises by one each frame before this point. Frames advance
                        // when it reads 2, and both counter and frame reset at 8, so the cycle
                        // repeats.
                        if ((objectSlots[slot * 5 + 1] & 0xff) == 2) {
                            objectSlots[slot * 5 + 2]++;
                            continue;
                        }
                        if ((objectSlots[slot * 5 + 1] & 0xff) == 8) {
                            objectSlots[slot * 5 + 1] &= 0xff00;
                            objectSlots[slot * 5 + 2] &= 0xff00;
                        }
                        continue;
                    case 2001:
                    case 2002:
                    case 5001:
                    case 5002:
                        updateObject2001(slot);
                        break;
                    case 2003:
                        updateObject2003(slot);
                        continue;
                    case 2031:
                    case 5031:
                        if (updateObject2031(slot)) {
                            continue;
                        }
                        break;
                    case 2101:
                        // 276 is type 1 with 20 HP. In world 2, stage 1 that is this same code, so
                        // the hit points are refilled every frame.
                        objectSlots[slot * 5] = 276;
                        objectSlots[slot * 5 + 1] &= 0xff00;
                        continue;
                    case 2102:
                        if (updateObject2102(slot)) {
                            return;
                        }
                        continue;
                    case 2103:
                        updateObject2103(slot);
                        continue;
                    case 2104:
                        updateObject2104(slot);
                        continue;
                    case 3001:
                        updateObject3001(slot);
                        break;
                    case 3002:
                        updateObject3002(slot);
                        break;
                    case 3003:
                        updateObject3003(slot);
                        break;
                    case 3004:
                        updateObject3004(slot);
                        break;
                    case 3005:
                    case 3007:
                        updateObject3005(slot);
                        break;
                    case 3006:
                        updateObject3006(slot);
                        break;
                    case 3101:
                        updateObject3101(slot);
                        break;
                    case 3102:
                        updateObject3102(slot);
                        break;
                    case 3103:
                        updateObject3103(slot);
                        break;
                    // Toggles bit 0 of the frame index before sharing the 3104 handler.
                    case 3108:
                        objectSlots[slot * 5 + 2] ^= 1;
                    case 3104:
                    case 3106:
                    case 3107:
                        updateObject3104(slot);
                        continue;
                    case 3105:
                        updateObject3105(slot);
                        continue;
                    case 3109:
                        updateObject3109(slot);
                        continue;
                    case 3201:
                    case 3301:
                        updateObject3201(slot);
                        break;
                    case 3202:
                    case 3302:
                        updateObject3202(slot);
                        break;
                    case 3233:
                        updateObject3233(slot);
                        break;
                    case 3304:
                        updateObject3304(slot);
                        break;
                    case 3305:
                        updateObject3305(slot);
                        break;
                    case 3306:
                        updateObject3306(slot);
                        break;
                    case 3307:
                        // On defeat this spawns bursts for parts 7 through 16 and lifts the
                        // barrier. It then zeroes layer 3 at column 0 of 22 tile rows, starting at
                        // the camera's tile row (8-pixel tiles, cellsPerRow / 8 tiles per row), and
                        // frees the slot.
                        if ((objectSlots[slot * 5 + 0] & 0xff) == 0) {
                            for (int part = 7; part < 17; part++) {
                                spawnEffect(5, objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4], part, 8);
                            }
                            bossAwake = false;
                            for (int row = 0; row < 22; row++) {
                                mapFlags[3][cellsPerRow / 8 * (cameraY / 8 + row)] = 0;
                            }
                            objectSlots[slot * 5] = 0;
                            continue;
                        }
                        objectSlots[slot * 5 + 1] &= 0xff00;
                        break;
                    case 3401:
                        // Adding 256 raises the type by one, so 3401 runs as 3402 on the next
                        // frame. 3072 sets the angle byte to 12 with a zero counter, and 257
                        // raises both animation and frame by one.
                        if (bossAwake) {
                            objectSlots[slot * 5] += 256;
                            objectSlots[slot * 5 + 1] = 3072;
                            objectSlots[slot * 5 + 2] += 257;
                        }
                        break;
                    case 3402:
                    case 3403:
                    case 3404:
                        updateObject3402(slot);
                        break;
                    case 3405:
                        if (updateObject3405(slot)) {
                            continue;
                        }
                        break;
                    case 3406:
                        updateObject3406(slot);
                        break;
                    case 3407:
                        updateObject3407(slot);
                        break;
                    case 3408:
                        if (updateObject3408(slot)) {
                            continue;
                        }
                        break;
                    case 3409:
                        if (updateObject3409(slot)) {
                            return;
                        }
                        break;
                    case 4001:
                        updateObject4001(slot);
                        break;
                    case 4002:
                        if ((objectSlots[slot * 5 + 1] & 0xff) == 1) {
                            objectSlots[slot * 5 + 1] += nextRandomLimit(3) + 4;
                        } else {
                            objectSlots[slot * 5 + 1]--;
                        }
                        // x moves 4 pixels per unit left in the counter.
                        objectSlots[slot * 5 + 3] += (objectSlots[slot * 5 + 1] & 0xff) * 4;
                        break;
                    case 4003:
                    case 4004:
                        updateObject4003(slot);
                        break;
                    case 4005:
                        updateObject4005(slot);
                    case 4006:
                        updateObject4006(slot);
                        break;
                    case 4031:
                        updateObject4031(slot);
                        break;
                    case 4101:
                        updateObject4101(slot);
                        break;
                    case 4102:
                        updateObject4102(slot);
                        break;
                    case 4103:
                        updateObject4103(slot);
                        continue;
                    case 4104:
                        updateObject4104(slot);
                        break;
                    case 4131:
                        updateObject4131(slot);
                        break;
                    case 4201:
                        updateObject4201(slot);
                        break;
                    case 4202:
                        if (updateObject4202(slot)) {
                            continue;
                        }
                        break;
                    case 4401:
                        if (updateObject4401(slot)) {
                            continue;
                        }
                        break;
                    case 4402:
                        updateObject4402(slot);
                        break;
                    case 4403:
                        updateObject4403(slot);
                        break;
                    case 4404:
                        updateObject4404(slot);
                        break;
                    case 4501:
                        updateObject4501(slot);
                        break;
                    case 4502:
                        updateObject4502(slot);
                        break;
                    case 4503:
                        updateObject4503(slot);
                        break;
                    case 5003:
                        updateObject5003(slot);
                        continue;
                    case 5101:
                        if (updateObject5101(slot)) {
                            return;
                        }
                        continue;
                    case 5102:
                        updateObject5102(slot);
                        continue;
                    case 5103:
                        if (updateObject5103(slot)) {
                            continue;
                        }
                    case 5104:
                        updateObject5104(slot);
                        continue;
                    case 6001:
                    case 6101:
                    case 6301:
                        updateObject6001(slot);
                        break;
                    case 6002:
                    case 6102:
                        updateObject6002(slot);
                        break;
                    case 6003:
                    case 6103:
                        updateObject6003(slot);
                        break;
                    case 6004:
                    case 6304:
                        updateObject6004(slot);
                        break;
                    case 6031:
                        updateObject6031(slot);
                        break;
                    case 6106:
                        updateObject6106(slot);
                        break;
                    case 6107:
                    case 6108:
                        updateObject6107(slot);
                        break;
                    case 6109:
                    case 6110:
                        updateObject6109(slot);
                        break;
                    case 6111:
                        updateObject6111(slot);
                        continue;
                    case 6112:
                        updateObject6112(slot);
                        break;
                    case 6113:
                        updateObject6113(slot);
                        break;
                    case 6201:
                        updateObject6201(slot);
                        continue;
                    case 6202:
                        if (updateObject6202(slot)) {
                            break;
                        }
                        continue;
                    case 6203:
                        updateObject6203(slot);
                    case 6204:
                        if (updateObject6204(slot)) {
                            break;
                        }
                        continue;
                    case 6306:
                    case 6406:
                        updateObject6306(slot);
                        break;
                    case 6307:
                        updateObject6307(slot);
                        break;
                    case 6308:
                        updateObject6308(slot);
                        break;
                    case 6309:
                        updateObject6309(slot);
                        break;
                    case 6310:
                        updateObject6310(slot);
                        break;
                    case 6311:
                        updateObject6311(slot);
                        continue;
                    case 6312:
                        updateObject6312(slot);
                        continue;
                    case 6313:
                        updateObject6313(slot);
                        break;
                    case 6314:
                        updateObject6314(slot);
                        break;
                    case 6315:
                        updateObject6315(slot);
                        break;
                    case 6331:
                        if (updateObject6331(slot)) {
                            continue;
                        }
                        break;
                    case 6333:
                        updateObject6333(slot);
                        break;
                    case 6334:
                        if (updateObject6334(slot)) {
                            break;
                        }
                        continue;
                    case 6337:
                        updateObject6337(slot);
                        continue;
                    case 6431:
                        updateObject6431(slot);
                        continue;
                    case 6432:
                        updateObject6432(slot);
                        continue;
                    case 6433:
                    case 6434:
                        updateObject6433(slot);
                        continue;
                    default:
                        // Fallback motion: the object drifts sideways against its angle's cosine
                        // and rises 8 pixels per frame. Once the counter passes 5 it is removed
                        // with a burst.
                        if ((objectSlots[slot * 5 + 1] & 0xff) > 5) {
                            objectSlots[slot * 5] = 0;
                            spawnEffect(5, objectSlots[slot * 5 + 3], objectSlots[slot * 5 + 4] - 8, 0, 0);
                            break;
                        }
                        objectSlots[slot * 5 + 3] -= cosine(objectSlots[slot * 5 + 1] >> 8) * 2 / 1000;
                        objectSlots[slot * 5 + 4] -= 8;
                        break;
                }
                // Only types below 31 wrap here, checked against objectAnims. Shared types
                // are not wrapped in this method.
                if (objectSlots[slot * 5] != 0 && objectSlots[slot * 5 + 0] >> 8 < 31
                        && (objectSlots[slot * 5 + 2] & 0xff) >= objectAnims[objectSlots[slot * 5 + 2] >> 8].length) {
                    objectSlots[slot * 5 + 2] &= 0xff00;
                }
                // remove objects that left the visible area
                if (objectSlots[slot * 5 + 3] > cameraX + 240 + 16 || objectSlots[slot * 5 + 3] < cameraX - 16 || objectSlots[slot * 5 + 4] > cameraY + 224 + 16
                        || objectSlots[slot * 5 + 4] < cameraY - 16) {
                    // Losing a carried object releases it and sets a 10-frame hurt cooldown. If
                    // playerAnimState is 8463 the player state becomes 7, otherwise playerPosY drops
                    // by 16.
                    if (slot == carrierSlot) {
                        if (playerAnimState == 8463) {
                            playerState = 7;
                        } else {
                            playerPosY -= 16;
                        }
                        playerCountdown = 10;
                        carrierSlot = -1;
                    } else if (stageNumber == 4 && phaseNumber == 0 && (objectSlots[slot * 5 + 0] >> 8 == 5 || objectSlots[slot * 5 + 0] >> 8 == 6)) {
                        bossCounter--;
                    }
                    objectSlots[slot * 5] = 0;
                }
            }
        }
    }

    /**
     * Tiles 1 and 2 always block. In world 2 the layer resolver can also block (0), or move the
     * object in front (2) or behind (3) as it passes.
     */
    public boolean isPassable(int slot, int x, int y, int direction) {
        int tile = getTileAttribute(x, y);
        if (tile != 1 && tile != 2) {
            if (stageNumber == 2) {
                int result = classifyMove(tile, wrapAngle(direction), x, y, objectUpperLevel[slot] ? 1 : 0);
                if (result == 0) {
                    return false;
                }
                if (result == 2) {
                    objectUpperLevel[slot] = false;
                } else if (result == 3) {
                    objectUpperLevel[slot] = true;
                }
            }
            return true;
        }
        return false;
    }

    public void drawObjects(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            // The back layer is drawn into frameGraphics just before slot i. Objects in lower
            // slots are drawn before it, and this slot and later ones after it.
            if (stageNumber == 1 && i == 8 || stageNumber == 4 && phaseNumber >= 3 && i == 0 || stageNumber == 6 && phaseNumber == 4 && i == 0) {
                drawProps(frameGraphics);
            }
            if (objectSlots[i * 5] != 0) {
                // In world 2 with layered drawing (layersInFront), objects whose objectUpperLevel flag
                // equals drawingLowerLevel are skipped in this pass.
                if (stageNumber == 2 && layersInFront && drawingLowerLevel == objectUpperLevel[i]) {
                    continue;
                }
                Image sheet;
                byte[] clips;
                byte[] parts;
                if (objectSlots[i * 5 + 0] >> 8 >= 31) {
                    sheet = this.extraObjectImage;
                    clips = this.extraObjectClips;
                    parts = extraObjectFrames[extraObjectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xff]];
                } else {
                    sheet = objectImage;
                    // In world 3, stage 4, slot 0 takes its pixels from the shared sheet but keeps
                    // the object clips and frames.
                    if (stageNumber == 3 && phaseNumber == 4 && i == 0) {
                        sheet = this.extraObjectImage;
                    }
                    clips = objectClips;
                    parts = objectFrames[objectAnims[objectSlots[i * 5 + 2] >> 8][objectSlots[i * 5 + 2] & 0xff]];
                }
                // Frame data is triples of clip index, x offset and y offset. Clips are four
                // bytes: source x and y, read unsigned, then width and height.
                for (int part = 0; part < parts.length / 3; part++) {
                    int clip = parts[part * 3] * 4;
                    int x = (objectSlots[i * 5 + 3] - cameraX) * 1 + parts[part * 3 + 1];
                    int y = (objectSlots[i * 5 + 4] - cameraY) * 1 + parts[part * 3 + 2];
                    // A positive cosine draws the part mirrored about the object's x. For example,
                    // at screen x 50 with offset 4 and width 10, the unmirrored part covers 54..63
                    // and the mirrored one 36..45. In world 6, stage 3, types above 5 stay
                    // unmirrored while more than 4 enemies remain.
                    if (cosine(objectSlots[i * 5 + 1] >> 8) > 0 && (stageNumber != 6 || phaseNumber != 3 || objectSlots[i * 5 + 0] >> 8 <= 5 || bossCounter <= 4)) {
                        drawDirect(graphics, sheet, clips[clip + 0] & 0xff, clips[clip + 1] & 0xff, clips[clip + 2], clips[clip + 3], 2,
                                x - (clips[clip + 2] + parts[part * 3 + 1] * 2), y, 0);
                    } else {
                        // Unmirrored parts are drawn by clipping to the part's rectangle and
                        // shifting the whole sheet so the source corner lands at x, y.
                        graphics.setClip(x, y, clips[clip + 2] & 0xff, clips[clip + 3] & 0xff);
                        graphics.drawImage(sheet, x - (clips[clip + 0] & 0xff), y - (clips[clip + 1] & 0xff), 0);
                        // These cases also draw the mirrored copy, so the part appears in both
                        // orientations.
                        if (stageNumber == 6 && phaseNumber == 3 && objectSlots[i * 5 + 0] >> 8 == 31 && part < 2
                                || stageNumber == 3 && phaseNumber == 4 && !layersInFront && objectSlots[i * 5 + 0] >> 8 == 6) {
                            drawDirect(graphics, sheet, clips[clip + 0] & 0xff, clips[clip + 1] & 0xff, clips[clip + 2], clips[clip + 3], 2,
                                    x - (clips[clip + 2] + parts[part * 3 + 1] * 2), y, 0);
                        }
                    }
                }
                // Restores the full-screen clip, which the unmirrored path narrows.
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            // The overlay goes right after slot 0, so slots 1 to 19 are drawn over it.
            if (i == 0 && stageNumber == 6 && (phaseNumber == 1 || phaseNumber == 2)) {
                drawLayer(graphics, 0);
            }
        }
    }

    /**
     * Returns the first free slot, one whose type word is 0, or -1 when all 20 are in use. Both
     * counter bytes start at 0.
     */
    public int addEnemyBullet(int type, int x, int y, int first, int second, byte life) {
        for (int slot = 0; slot < 20; slot++) {
            if (enemyBullets[slot * 5] == 0) {
                // Masking keeps a zero or negative life from borrowing from the type byte. For
                // example, life -1 is stored as 255 under the same type.
                if (life <= 0) {
                    enemyBullets[slot * 5] = (short) ((type << 8) + (life & 0xff));
                } else {
                    enemyBullets[slot * 5] = (short) ((type << 8) + life);
                }
                enemyBullets[slot * 5 + 1] = (short) (first << 8);
                enemyBullets[slot * 5 + 2] = (short) (second << 8);
                enemyBullets[slot * 5 + 3] = (short) x;
                enemyBullets[slot * 5 + 4] = (short) y;
                return slot;
            }
        }
        return -1;
    }

    // Each projectile takes 5 shorts: [0] type (high byte) and parameter (low bits),
    // [1] direction (high byte) and tick (low byte), [2] animation set (high byte) and frame (low byte),
    // [3] x, [4] y.
    public void updateEnemyBullets()
    {
        byte[] rect = null;

        for (int i = 0; i < 20; i++)
        {
            // A first short of 0 marks a free slot, and every removal below writes 0 there.
            if (this.enemyBullets[i * 5] == 0)
            {
                continue;
            }

            // tKill records a hit on the hero or the stage-1 target. Each type decides whether
            // that ends it, and some ignore it.
            int tKill = 0;

            // This increments the whole short to advance the low-byte tick. A carry past 255 would
            // change the direction byte, so long-lived types clear the tick with &= 65280 before
            // that.
            this.enemyBullets[i * 5 + 1]++;

            // The hero is hit only when playerDead is false, playerCountdown is 0 and playerAnimState >> 12 is
            // not 9. In stage 2 the slot's enemyBulletUpperLevel flag must also match playerState: set with
            // 1, clear with 0.
            if (!this.playerDead && this.playerCountdown == 0
                    && this.playerAnimState >> 12 != 9
                    && (this.stageNumber != 2
                            || (this.playerState == 1 && this.enemyBulletUpperLevel[i])
                            || (this.playerState == 0 && !this.enemyBulletUpperLevel[i])
                            || this.stageNumber != 2))
            {
                // rect holds x-min, x-max, y-min and y-max offsets from the slot position.
                rect = this.getFrameRect(i);
                if (this.checkRectCollision(
                    this.enemyBullets[i * 5 + 3] + rect[0], this.enemyBullets[i * 5 + 3] + rect[1],
                        this.enemyBullets[i * 5 + 4] + rect[2], this.enemyBullets[i * 5 + 4] + rect[3]))
                {
                    this.beginDying();
                    tKill = 1;
                }
            }

            if (this.stageNumber == 1 && this.cameraX > 2192 && this.cameraX < 3912
                    && (this.propSlots[24] >> 8) > 5
                    && (this.propSlots[24] & 255) > 0)
            {
                if (rect == null)
                {
                    rect = this.getFrameRect(i);
                }

                // The target box is 72 wide, centred on propSlots[25], and 44 tall, ending at
                // propSlots[26]. The low byte of propSlots[24] is above 0 here, so the
                // decrement never borrows from the high byte.
                if (this.intersects(
                    this.enemyBullets[i * 5 + 3] + rect[0], this.enemyBullets[i * 5 + 3] + rect[1],
                        this.enemyBullets[i * 5 + 4] + rect[2], this.enemyBullets[i * 5 + 4] + rect[3],
                        this.propSlots[25] - 36, this.propSlots[25] + 36, this.propSlots[26] - 44, this.propSlots[26]))
                {
                    this.propSlots[24]--;
                    tKill = 1;
                }
            }

            // Cleared so the next slot computes its own rectangle.
            rect = null;

            // The type byte is masked with 255 after the shift because types 128 and up make the
            // short negative, and the shift keeps the sign. 205<<8 is stored as -13056, -13056 >>
            // 8 is -51, and -51 & 255 is 205.
            switch (this.enemyBullets[i * 5 + 0] >> 8 & 255)
            {
                case 1:
                    if (this.enemyBullets[i * 5 + 2] >> 8 == 7)
                    {
                        if (this.stageNumber == 4)
                        {
                            this.enemyBullets[i * 5 + 3] -= 4;
                        }

                        // Every third tick of the 15-tick burst adds a splash at an x offset of
                        // (tick % 5 - 3) * 4, which runs from -12 to +4. Tick 6 gives -8.
                        if ((this.enemyBullets[i * 5 + 1] & 255) % 3 == 0)
                        {
                            this.spawnEffect(5,
                                this.enemyBullets[i * 5 + 3]
                                        + (((this.enemyBullets[i * 5 + 1] & 255) % 5) - 3) * 4,
                                this.enemyBullets[i * 5 + 4],
                                this.stageNumber == 4 ? 11 : 6,
                                this.stageNumber == 4 ? 12 : 2);
                        }

                        if ((this.enemyBullets[i * 5 + 1] & 255) == 15)
                        {
                            this.enemyBullets[i * 5] = 0;
                        }

                        break;
                    }

                    if ((this.enemyBullets[i * 5 + 1] & 255) > 3)
                    {
                        this.enemyBullets[i * 5 + 2]++;
                        if ((this.enemyBullets[i * 5 + 1] & 255) > 240)
                        {
                            // Wraps the tick before it can carry into the direction byte.
                            this.enemyBullets[i * 5 + 1] &= 65280;
                        }
                    }

                    // cosine and sine come back in thousandths, so cos * speed / 1000 is pixels
                    // per tick, truncated toward zero. A cosine of 866 at speed 5 gives 4330 /
                    // 1000 = 4. y is subtracted because screen y grows downward.
                    this.enemyBullets[i * 5 + 3] +=
                            this.cosine(this.enemyBullets[i * 5 + 1] >> 8)
                                    * (this.enemyBullets[i * 5 + 0] & 127) / 1000;

                    if ((this.enemyBullets[i * 5 + 1] & 255) < 11 && this.stageNumber != 4)
                    {
                        this.enemyBullets[i * 5 + 4] -= 8;
                    }
                    else
                    {
                        this.enemyBullets[i * 5 + 4] += 8;
                    }

                    if ((this.stageNumber == 1 && this.enemyBullets[i * 5 + 4] >= 200)
                            || (this.stageNumber == 4 && this.enemyBullets[i * 5 + 4] >= 180)
                            || (this.stageNumber == 3 && this.enemyBullets[i * 5 + 4] >= this.cameraY + 176)
                            || tKill != 0)
                    {
                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4],
                                this.stageNumber == 4 ? 11 : 6,
                                this.stageNumber == 4 ? 12 : 2);
                        this.enemyBullets[i * 5 + 1] &= 65280;
                        // 1792 is set 7 frame 0. The next tick takes the burst branch at the top
                        // of this case, which frees the slot at tick 15, so the slot stays live
                        // until then.
                        this.enemyBullets[i * 5 + 2] = 1792;
                    }

                    // Pinning y at cameraY - 32 keeps a rising shot just inside the cull test at
                    // the end, which frees only y below cameraY - 32.
                    if (this.enemyBullets[i * 5 + 4] < this.cameraY - 32)
                    {
                        this.enemyBullets[i * 5 + 4] = (short) (this.cameraY - 32);
                    }
                    break;
                case 2:
                    if ((this.enemyBullets[i * 5 + 1] & 255) > 3)
                    {
                        this.enemyBullets[i * 5 + 2]++;
                        this.enemyBullets[i * 5 + 1] &= 65280;
                    }

                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;

                    if (this.overheadStage)
                    {
                        int tTile = this.getTileAttribute(
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4]);

                        if (tTile == 1)
                        {
                            this.enemyBullets[i * 5] = 0;
                        }
                        else if (this.stageNumber == 2 && this.phaseNumber == 0)
                        {
                            // In stage 2 phase 0, classifyMove decides the shot's fate. 0 removes
                            // it, and 2 or 3 clear or set its enemyBulletUpperLevel flag, which the hero-hit
                            // test compares with playerState.
                            int tTile2 = this.classifyMove(tTile,
                                this.wrapAngle(this.enemyBullets[i * 5 + 1] >> 8),
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4],
                                this.enemyBulletUpperLevel[i] ? 1 : 0);

                            if (tTile2 == 0)
                            {
                                this.enemyBullets[i * 5] = 0;
                            }
                            else if (tTile2 == 2)
                            {
                                this.enemyBulletUpperLevel[i] = false;
                            }
                            else if (tTile2 == 3)
                            {
                                this.enemyBulletUpperLevel[i] = true;
                            }
                        }
                    }

                    if (tKill != 0)
                    {
                        this.enemyBullets[i * 5] = 0;
                    }
                    break;
                case 3:
                    if (this.stageNumber == 4)
                    {
                        this.enemyBullets[i * 5 + 3] +=
                                this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                        this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    }
                    break;
                case 4:
                    if ((this.enemyBullets[i * 5 + 0] & 255) != 0 && tKill == 0)
                    {
                        if ((this.enemyBullets[i * 5 + 1] >> 8) == 6)
                        {
                            // Direction 6 climbs 8 per tick and closes on the hero's x by 2.
                            if (this.playerPosX > this.enemyBullets[i * 5 + 3])
                            {
                                this.enemyBullets[i * 5 + 3] += 2;
                            }
                            else if (this.playerPosX < this.enemyBullets[i * 5 + 3])
                            {
                                this.enemyBullets[i * 5 + 3] -= 2;
                            }

                            this.enemyBullets[i * 5 + 4] -= 8;
                        }
                        else
                        {
                            // The frame advances once and then holds at 1.
                            if ((this.enemyBullets[i * 5 + 2] & 255) != 1)
                            {
                                this.enemyBullets[i * 5 + 2]++;
                            }

                            int tRef = 0;

                            // Headings whose cosine is -866 fly straight for 8 ticks. Direction 12
                            // outside stage 4 waits 24 ticks, and others skip straight-line
                            // flight.
                            if (this.cosine(this.enemyBullets[i * 5 + 1] >> 8) == -866)
                            {
                                tRef = 8;
                            }
                            else if ((this.enemyBullets[i * 5 + 1] >> 8) == 12
                                    && this.stageNumber != 4)
                            {
                                tRef = 24;
                            }

                            if ((this.enemyBullets[i * 5 + 1] & 255) < tRef
                                    && (this.enemyBullets[i * 5 + 1] >> 8) != 12)
                            {
                                this.enemyBullets[i * 5 + 3] +=
                                        this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                                this.enemyBullets[i * 5 + 4] -=
                                        this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                            }
                            else if ((this.enemyBullets[i * 5 + 1] & 255) == tRef)
                            {
                                // &= 255 sets direction 0 and keeps the tick.
                                this.enemyBullets[i * 5 + 1] &= 255;
                            }
                            else if (this.stageNumber == 4 && this.phaseNumber == 2)
                            {
                                this.enemyBullets[i * 5 + 4] += 2;

                                if (this.playerPosX > this.enemyBullets[i * 5 + 3])
                                {
                                    // Setting [1] to 0 faces direction 0 and restarts the tick;
                                    // 3072 below is direction 12 with tick 0.
                                    this.enemyBullets[i * 5 + 1] = 0;
                                    this.enemyBullets[i * 5 + 3] += 2;
                                }
                                else if (this.playerPosX < this.enemyBullets[i * 5 + 3])
                                {
                                    this.enemyBullets[i * 5 + 3] -= 2;
                                    this.enemyBullets[i * 5 + 1] = 3072;
                                }
                            }
                            else
                            {
                                // Otherwise the shot closes on the hero's y by 1 per tick.
                                // Direction 12, or stage 3 phase 2, drifts along the heading at 6;
                                // any other case moves right 4.
                                if (this.playerPosY > this.enemyBullets[i * 5 + 4])
                                {
                                    this.enemyBullets[i * 5 + 4]++;
                                }
                                else if (this.playerPosY < this.enemyBullets[i * 5 + 4])
                                {
                                    this.enemyBullets[i * 5 + 4]--;
                                }

                                if ((this.enemyBullets[i * 5 + 1] >> 8) == 12
                                        || (this.stageNumber == 3 && this.phaseNumber == 2))
                                {
                                    this.enemyBullets[i * 5 + 3] +=
                                            this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 6 / 1000;
                                }
                                else
                                {
                                    this.enemyBullets[i * 5 + 3] += 4;
                                }
                            }
                        }

                        // Every 4th tick leaves a trail sprite facing 12 steps round from the
                        // heading. The tick wraps at 120 with the direction kept.
                        if ((this.enemyBullets[i * 5 + 1] & 255) % 4 == 0 && (this.stageNumber != 4 || this.phaseNumber != 2))
                        {
                            if ((this.enemyBullets[i * 5 + 1] & 255) >= 120)
                            {
                                this.enemyBullets[i * 5 + 1] &= 65280;
                            }

                            this.spawnEffect(8,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4],
                                ((this.enemyBullets[i * 5 + 1] >> 8) + 12) % 24, 8);
                        }
                    }
                    else
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4] + 4,
                            ((this.enemyBullets[i * 5 + 1] >> 8) + 12) % 24, 4);
                    }
                    break;
                case 5:
                    // The fall speeds up each tick: y grows by 2 + tick, so tick 1 moves 3 and
                    // tick 5 moves 7.
                    this.enemyBullets[i * 5 + 3] -= this.enemyBullets[i * 5 + 0] & 127;
                    this.enemyBullets[i * 5 + 4] += 2 + (this.enemyBullets[i * 5 + 1] & 255);

                    if (this.enemyBullets[i * 5 + 4] >= 200 || tKill != 0)
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 6, 1);
                    }
                    break;
                case 6:
                    // The target row is 60 + direction byte * 32, so byte 2 gives 124. y moves in
                    // steps of 4 and stops only on exact equality, so the start y must be a
                    // multiple of 4 away from the row. At the row the shot slides left 8 per tick.
                    if (this.enemyBullets[i * 5 + 4] != 60 + (this.enemyBullets[i * 5 + 1] >> 8) * 32)
                    {
                        if ((this.enemyBullets[i * 5 + 1] & 255) < 11)
                        {
                            this.enemyBullets[i * 5 + 3] += 3;
                        }

                        if (this.enemyBullets[i * 5 + 4] > 60 + (this.enemyBullets[i * 5 + 1] >> 8) * 32)
                        {
                            this.enemyBullets[i * 5 + 4] -= 4;
                        }
                        else
                        {
                            this.enemyBullets[i * 5 + 4] += 4;
                        }
                    }
                    else
                    {
                        this.enemyBullets[i * 5 + 3] -= 8;
                    }

                    if ((this.enemyBullets[i * 5 + 1] & 255) % 2 == 0)
                    {
                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 18, 0);
                    }
                    break;
                case 7:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    // 1536 is set 6, and the frame follows gameTick % 3 instead of counting.
                    this.enemyBullets[i * 5 + 2] = (short) (1536 + (this.gameTick % 3));
                    break;
                case 100:
                    if ((this.enemyBullets[i * 5 + 0] & 255) != 0
                            && this.enemyBullets[i * 5 + 4] < 192)
                    {
                        // The direction byte acts as a strength here. The shot rises 12 + tRef / 5
                        // below tick 6, rises half of 6 + tRef / 10 to tick 8, holds to tick 11,
                        // falls by that half to tick 14, then falls 6 + tRef / 10. With tRef 23
                        // that is rise 16, rise 4, hold, fall 4, fall 8.
                        int tRef = this.enemyBullets[i * 5 + 1] >> 8;

                        if ((this.enemyBullets[i * 5 + 1] & 255) < 6)
                        {
                            this.enemyBullets[i * 5 + 4] -= 12 + tRef / 5;
                            this.enemyBullets[i * 5 + 3] += tRef % 10 / 2;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 9)
                        {
                            this.enemyBullets[i * 5 + 4] -= (6 + tRef / 10) / 2;
                            this.enemyBullets[i * 5 + 2] = 1;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 12)
                        {
                            this.enemyBullets[i * 5 + 2] = 2;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 15)
                        {
                            this.enemyBullets[i * 5 + 4] += (6 + tRef / 10) / 2;
                            this.enemyBullets[i * 5 + 3] += tRef % 10 / 2;
                            this.enemyBullets[i * 5 + 2] = 3;
                        }
                        else
                        {
                            this.enemyBullets[i * 5 + 4] += 6 + tRef / 10;
                            this.enemyBullets[i * 5 + 2] = 4;
                        }

                        this.enemyBullets[i * 5 + 3] -= tRef % 10;
                    }
                    else
                    {
                        this.enemyBullets[i * 5] = 0;

                        int size = 0;

                        // The end effect's size follows the phase reached: 6, 9, 12, 15 or 18.
                        if ((this.enemyBullets[i * 5 + 1] & 255) < 6)
                        {
                            size = 6;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 9)
                        {
                            size = 9;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 12)
                        {
                            size = 12;
                        }
                        else if ((this.enemyBullets[i * 5 + 1] & 255) < 15)
                        {
                            size = 15;
                        }
                        else
                        {
                            size = 18;
                        }

                        this.spawnEffect(6,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4], size, 8);
                    }
                    break;
                case 101:
                    int spdY = (this.enemyBullets[i * 5 + 0] & 127) - 9;

                    if (spdY != 0 && this.enemyBullets[i * 5 + 4] < 180 && tKill == 0)
                    {
                        this.enemyBullets[i * 5 + 3] -= (this.enemyBullets[i * 5 + 1] >> 8) - 6;
                        this.enemyBullets[i * 5 + 4] -= spdY;

                        if ((this.enemyBullets[i * 5 + 0] & 127) > 0
                                && (this.enemyBullets[i * 5 + 1] & 255) % 3 == 0)
                        {
                            // Every third tick takes 1 from the low 7 bits; the & 127 > 0 test
                            // keeps this from borrowing into the type byte. At 14 (spdY 5) a
                            // further 9 is taken, giving 4 and spdY -5, so a climb at 5 turns
                            // straight into a fall at 5. The count stops at 0, so the fall tops
                            // out at 9. A start of 12 climbs at 3, then 2, then 1, and ends when
                            // it reaches 9 (spdY 0).
                            this.enemyBullets[i * 5]--;

                            if (spdY == 5)
                            {
                                this.enemyBullets[i * 5] -= 9;
                            }
                        }
                    }
                    else
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(6,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 18, 0);
                    }

                    this.enemyBullets[i * 5 + 2]++;

                    if ((this.enemyBullets[i * 5 + 2] & 255) >= 4)
                    {
                        this.enemyBullets[i * 5 + 2] &= 65280;
                    }
                    break;
                case 102:
                    if ((this.enemyBullets[i * 5 + 0] & 255) != 0
                            && this.enemyBullets[i * 5 + 4] < 180)
                    {
                        if ((this.enemyBullets[i * 5 + 1] & 255) < 12)
                        {
                            this.enemyBullets[i * 5 + 4] -= 10;
                        }
                        else
                        {
                            this.enemyBullets[i * 5 + 4] += 10;
                        }

                        this.enemyBullets[i * 5 + 2]++;

                        if ((this.enemyBullets[i * 5 + 2] & 255) >= 4)
                        {
                            this.enemyBullets[i * 5 + 2] &= 65280;
                        }
                    }
                    else
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 6, 4);
                    }
                    break;
                case 103:
                    if (this.enemyBullets[i * 5 + 4] >= 180)
                    {
                        this.enemyBullets[i * 5] = 0;
                    }
                    else
                    {
                        this.enemyBullets[i * 5 + 4] += this.enemyBullets[i * 5 + 0] & 127;
                        this.enemyBullets[i * 5 + 2]++;

                        if ((this.enemyBullets[i * 5 + 2] & 255) >= 3)
                        {
                            this.enemyBullets[i * 5 + 2] &= 65280;
                        }
                    }
                    break;
                case 104:
                    if ((this.enemyBullets[i * 5 + 2] & 255) == 0)
                    {
                        this.enemyBullets[i * 5 + 4] -= this.enemyBullets[i * 5 + 0] & 127;

                        if ((this.enemyBullets[i * 5 + 1] & 255) % 2 == 0)
                        {
                            this.spawnEffect(12,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4] + 8, 6, 0);
                        }

                        // Past y -8 the shot switches to falling: frame 1, y pinned at -8, and the
                        // tick reset so the fall timing starts fresh.
                        if (this.enemyBullets[i * 5 + 4] < -8)
                        {
                            this.enemyBullets[i * 5 + 2]++;
                            this.enemyBullets[i * 5 + 4] = -8;
                            this.enemyBullets[i * 5 + 1] &= 65280;
                        }
                    }
                    else
                    {
                        if ((this.enemyBullets[i * 5 + 1] & 255) == 10)
                        {
                            this.enemyBullets[i * 5 + 2]++;
                        }

                        this.spawnEffect(9,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4] - 6, 18, 2);

                        this.enemyBullets[i * 5 + 4] += 10;
                        // The horizontal step grows as the tick nears 20, scaled by the cosine in
                        // thousandths. 80 / (20 - tick) - 4 is 0 at tick 1, 4 at tick 10 and 16 at
                        // tick 16.
                        this.enemyBullets[i * 5 + 3] +=
                                (80 / (20 - (this.enemyBullets[i * 5 + 1] & 255)) - 4)
                                        * this.cosine(this.enemyBullets[i * 5 + 1] >> 8) / 1000;

                        this.spawnEffect(9,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4] - 8, 18, 4);

                        // Freed once x leaves the 240-wide view, which is tighter than the shared
                        // cull at the end.
                        if (this.enemyBullets[i * 5 + 3] < this.cameraX
                                || this.enemyBullets[i * 5 + 3] > this.cameraX + 240)
                        {
                            this.enemyBullets[i * 5] = 0;
                        }
                    }
                    break;
                case 105:
                    int tRef2 = this.enemyBullets[i * 5 + 1] >> 8;

                    if (this.enemyBullets[i * 5 + 4] >= 168 && tRef2 == 18)
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 6, 4);
                    }
                    else
                    {
                        this.enemyBullets[i * 5 + 3] += this.cosine(tRef2) * (this.enemyBullets[i * 5 + 0] & 127) / 1000;
                        this.enemyBullets[i * 5 + 4] -= this.sine(tRef2) * ((this.enemyBullets[i * 5 + 0] & 127) + 3) / 1000;

                        if ((this.enemyBullets[i * 5 + 1] & 255) % 3 == 0 && (tRef2 <= 6 || tRef2 > 18))
                        {
                            if (tRef2 != 0)
                            {
                                // The subtraction binds before the shift, so this is (tRef2 - 1)
                                // << 8. Writing only the direction also resets the tick, so the
                                // next turn comes 3 ticks later. From 6 the heading goes 5, ...,
                                // 0, 23, ..., 18 and holds 18 until y reaches 168. Headings 7 to
                                // 18 never turn.
                                this.enemyBullets[i * 5 + 1] = (short) (tRef2 - 1 << 8);
                            }
                            else
                            {
                                this.enemyBullets[i * 5 + 1] = 23 << 8;
                            }
                        }

                        this.enemyBullets[i * 5 + 2]++;
                        if ((this.enemyBullets[i * 5 + 2] & 255) >= 3)
                        {
                            this.enemyBullets[i * 5 + 2] &= 65280;
                        }
                    }
                    break;
                case 106:
                    // While at frame 0 the shot flies 16 per tick and is held inside x 4304 to
                    // 4528, y 40 to 204. Each wall it touches adds one to the frame, so a corner
                    // adds two.
                    if ((this.enemyBullets[i * 5 + 2] & 255) == 0)
                    {
                        this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;
                        this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;

                        if (this.enemyBullets[i * 5 + 3] <= 4304)
                        {
                            this.enemyBullets[i * 5 + 3] = 4304;
                            this.enemyBullets[i * 5 + 2]++;
                        }

                        if (this.enemyBullets[i * 5 + 3] >= 4528)
                        {
                            this.enemyBullets[i * 5 + 3] = 4528;
                            this.enemyBullets[i * 5 + 2]++;
                        }

                        if (this.enemyBullets[i * 5 + 4] <= 40)
                        {
                            this.enemyBullets[i * 5 + 4] = 40;
                            this.enemyBullets[i * 5 + 2]++;
                        }

                        if (this.enemyBullets[i * 5 + 4] >= 204)
                        {
                            this.enemyBullets[i * 5 + 4] = 204;
                            this.enemyBullets[i * 5 + 2]++;
                        }
                    }
                    else
                    {
                        // The tick is not reset on contact, so the frame rises at ticks 15, 20, 25
                        // and so on. At frame 4 the shot splits into two type 206 shots at 11 and
                        // 13 steps round from its heading, then frees itself.
                        if ((this.enemyBullets[i * 5 + 1] & 255) % 5 == 0 && (this.enemyBullets[i * 5 + 1] & 255) > 10)
                        {
                            this.enemyBullets[i * 5 + 2]++;
                        }

                        if ((this.enemyBullets[i * 5 + 2] & 255) == 4)
                        {
                            this.addEnemyBullet(206,
                                this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4],
                                ((this.enemyBullets[i * 5 + 1] >> 8) + 11) % 24, 5, (byte) 128);
                            this.addEnemyBullet(206,
                                this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4],
                                ((this.enemyBullets[i * 5 + 1] >> 8) + 13) % 24, 5, (byte) 128);

                            this.enemyBullets[i * 5] = 0;
                        }
                    }
                    break;
                case 107:
                    if ((this.enemyBullets[i * 5 + 1] & 255) >= 5)
                    {
                        this.enemyBullets[i * 5 + 3] +=
                                this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                        this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;

                        if ((this.enemyBullets[i * 5 + 1] & 255) == 15)
                        {
                            if ((this.enemyBullets[i * 5 + 0] & 127) != 0
                                    && this.bossCounter < 480)
                            {
                                // The slot turns into type 205 (52480 is 205<<8) with one less in
                                // the low 7 bits and bit 7 set. 3072 gives direction 12 with tick
                                // 0, and 5376 gives set 21 frame 0. Types 107 and 205 keep turning
                                // into each other, so that low-7-bit count ends the chain: a 107
                                // that reaches tick 15 with 0 there is freed.
                                this.enemyBullets[i * 5] = (short) (52480 + ((this.enemyBullets[i * 5 + 0] & 127) - 1)
                                        | 128);
                                this.enemyBullets[i * 5 + 1] = 3072;
                                this.enemyBullets[i * 5 + 2] = 5376;
                            }
                            else
                            {
                                this.enemyBullets[i * 5] = 0;
                            }
                        }
                    }

                    this.enemyBullets[i * 5 + 2] =
                            (short) ((this.enemyBullets[i * 5 + 2] & 65534) | (this.gameTick & 1));
                    // This continue skips the frame-limit check and the off-screen cull at the end
                    // of the loop. A type 107 slot is freed only by its own branch.
                    continue;
                case 108:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;

                    if (this.enemyBullets[i * 5 + 4] > 180)
                    {
                        this.spawnEffect(6,
                            this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4], 11, 12);

                        this.enemyBullets[i * 5] = 0;
                    }
                    break;
                case 109:
                    this.enemyBullets[i * 5 + 3] += 2;
                    // y follows objectAnchors[1] + sceneryIndices[2] + 117. Here the low byte of the
                    // first short is an objectSlots index, and the shot ends when that sprite's
                    // first word has a zero low byte, or after 30 ticks.
                    this.enemyBullets[i * 5 + 4] = (short) (77 + this.objectAnchors[1] + this.sceneryIndices[2] + 40);
                    this.enemyBullets[i * 5 + 2]++;

                    if ((this.enemyBullets[i * 5 + 1] & 255) % 2 == 0)
                    {
                        this.spawnEffect(19,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4] + 40,
                            12 - this.nextRandomLimit(3), 8);
                    }

                    if ((this.enemyBullets[i * 5 + 1] & 255) > 30
                            || (this.objectSlots[(this.enemyBullets[i * 5] & 255) * 5 + 0] & 255) == 0)
                    {
                        this.enemyBullets[i * 5] = 0;
                    }
                    break;
                case 110:
                    if ((this.enemyBullets[i * 5 + 0] & 255) != 0
                            && tKill == 0
                            && (this.enemyBullets[i * 5 + 1] & 255) != 50)
                    {
                        // Same row approach as type 6, with rows at 64 + byte * 8 and a slide of
                        // 2, and the same multiple-of-4 rule. The shot ends at tick 50, on a hit,
                        // or when the low byte of the first short is 0.
                        if (this.enemyBullets[i * 5 + 4] != 64 + (this.enemyBullets[i * 5 + 1] >> 8) * 8)
                        {
                            if (this.enemyBullets[i * 5 + 4] > 64 + (this.enemyBullets[i * 5 + 1] >> 8) * 8)
                            {
                                this.enemyBullets[i * 5 + 4] -= 4;
                            }
                            else
                            {
                                this.enemyBullets[i * 5 + 4] += 4;
                            }
                        }
                        else
                        {
                            this.enemyBullets[i * 5 + 3] -= 2;
                        }
                    }
                    else
                    {
                        this.enemyBullets[i * 5] = 0;

                        this.spawnEffect(5,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4] + 4,
                            ((this.enemyBullets[i * 5 + 1] >> 8) + 12) % 24, 4);
                    }
                    break;
                case 111:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 8 / 1000;
                    this.enemyBullets[i * 5 + 2]++;

                    if ((this.enemyBullets[i * 5 + 1] & 255) == 3
                            || (this.enemyBullets[i * 5 + 1] & 255) == 6)
                    {
                        // Writing [2] sets set and frame together, giving set 0 with frame 0 or 3.
                        this.enemyBullets[i * 5 + 2] = 0;
                    }

                    if ((this.enemyBullets[i * 5 + 1] & 255) == 9
                            || (this.enemyBullets[i * 5 + 1] & 255) == 12
                            || (this.enemyBullets[i * 5 + 1] & 255) == 15)
                    {
                        this.enemyBullets[i * 5 + 2] = 3;
                    }

                    if (!((this.enemyBullets[i * 5 + 1] & 255) == 18 || tKill != 0))
                    {
                        break;
                    }

                    this.spawnEffect(10,
                        this.enemyBullets[i * 5 + 3],
                        this.enemyBullets[i * 5 + 4],
                        this.enemyBullets[i * 5 + 1] >> 8, 4);

                    this.enemyBullets[i * 5] = 0;
                    break;
                case 112:
                    this.enemyBullets[i * 5 + 2]++;

                    // The heading turns one step per tick toward the hero's sector, wrapping mod
                    // 24 (+23 is -1), so reaching the far side takes 12 ticks.
                    int newDir = this.enemyBullets[i * 5 + 1] >> 8;
                    int newDir2 = this.directionSector(
                        this.enemyBullets[i * 5 + 3],
                        this.enemyBullets[i * 5 + 4],
                        this.playerPosX, this.playerPosY);

                    if (newDir2 != newDir)
                    {
                        if (this.compareDirection(newDir, newDir2) == 1)
                        {
                            newDir = (newDir + 1) % 24;
                        }
                        else
                        {
                            newDir = (newDir + 23) % 24;
                        }

                        this.enemyBullets[i * 5 + 1] =
                                (short) ((newDir << 8) + (this.enemyBullets[i * 5 + 1] & 255));
                    }

                    this.enemyBullets[i * 5 + 3] += this.cosine(newDir) * 6 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(newDir) * 6 / 1000;

                    if ((this.enemyBullets[i * 5 + 1] & 255) == 20 || tKill != 0)
                    {
                        this.spawnEffect(10,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4],
                            this.enemyBullets[i * 5 + 1] >> 8, 4);

                        this.enemyBullets[i * 5] = 0;
                    }
                    break;
                case 113:
                    this.enemyBullets[i * 5 + 2]++;

                    if ((this.enemyBullets[i * 5 + 1] & 255) > 16)
                    {
                        this.enemyBullets[i * 5 + 3] +=
                                this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;
                        this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;
                    }
                    else if ((this.enemyBullets[i * 5 + 1] & 255) > 8)
                    {
                        // Ticks 9 to 16 each add a type 113 copy at speed 2. Adding 16 to the
                        // copy's tick pushes it toward the moving stretch above 16.
                        int tRef9 = this.addEnemyBullet(113,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4],
                            this.enemyBullets[i * 5 + 1] >> 8, 2, (byte) 128);

                        if (tRef9 != -1)
                        {
                            this.enemyBullets[tRef9 * 5 + 1] += 16;
                        }
                    }
                    break;
                case 200:
                    this.enemyBullets[i * 5 + 4] -= this.enemyBullets[i * 5 + 0] & 127;
                    this.enemyBullets[i * 5 + 2]++;
                    break;
                case 201:
                    // Frame 0 is skipped, so the set plays from frame 1.
                    if ((this.enemyBullets[i * 5 + 2] & 255) == 0)
                    {
                        this.enemyBullets[i * 5 + 2]++;
                    }

                    int baseX = 0;
                    int step = this.enemyBullets[i * 5 + 1] & 255;
                    int divisor = 0;
                    int scale = 0;

                    // Ticks 21 to 40 and 101 to 120 use a base of 80, and ticks 61 to 80 use a
                    // base of 0 with scale 9/5. Ticks 1 to 20, 41 to 60 and 81 to 100 use a base
                    // of 150 with scale 3/10.
                    if (step > 20 && (step > 60 || step <= 40)
                            && (step > 100 || step <= 80))
                    {
                        if ((step <= 40 && step > 20) || (step <= 120 && step > 100))
                        {
                            if (step % 2 == 0)
                            {
                                this.addEnemyBullet(103,
                                    this.enemyBullets[i * 5 + 3],
                                    this.enemyBullets[i * 5 + 4], 18, 3, (byte) -118);
                            }
                            baseX = 80;
                            divisor = 1;
                            scale = 1;
                        }
                        else
                        {
                            this.addEnemyBullet(103,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4], 18, 3, (byte) -116);
                            baseX = 0;
                            divisor = 5;
                            scale = 9;
                        }
                    }
                    else
                    {
                        if (step % 3 == 0)
                        {
                            this.addEnemyBullet(103,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4], 18, 3, (byte) -122);
                        }
                        baseX = 150;
                        divisor = 10;
                        scale = 3;
                    }

                    // y = baseX + d * d * scale / divisor, with d = tick % 20 - 10 running from
                    // -10 to 9. Tick 25 gives d -5 and y 80 + 25 = 105. Tick 61 gives 81 * 9 / 5 =
                    // 145. Tick 5 gives 150 + 75 / 10 = 157. Each 20-tick span reaches baseX at
                    // its middle tick.
                    step = (step % 20) - 10;
                    this.enemyBullets[i * 5 + 4] = (short) (baseX + step * step * scale / divisor);

                    // The tick wraps at 120, so the six 20-tick spans repeat.
                    if ((this.enemyBullets[i * 5 + 1] & 255) == 120)
                    {
                        this.enemyBullets[i * 5 + 1] &= 65280;
                    }
                    break;
                case 202:
                    this.enemyBullets[i * 5 + 3] -= this.enemyBullets[i * 5 + 0] & 127;
                    break;
                case 203:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;

                    if (this.isSolid(
                        this.enemyBullets[i * 5 + 3], this.enemyBullets[i * 5 + 4]))
                    {
                        this.spawnEffect(6,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4], 6, 2);

                        this.enemyBullets[i * 5] = 0;
                    }
                    break;
                case 204:
                    this.enemyBullets[i * 5 + 2] ^= 1;

                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 16 / 1000;

                    // The shot lives only inside x 4304 to 4528, y 40 to 208, so one spawned
                    // outside ends on its first update.
                    if (this.enemyBullets[i * 5 + 3] >= 4304
                            && this.enemyBullets[i * 5 + 3] <= 4528
                            && this.enemyBullets[i * 5 + 4] >= 40
                            && this.enemyBullets[i * 5 + 4] <= 208)
                    {
                        break;
                    }

                    this.spawnEffect(19,
                        this.enemyBullets[i * 5 + 3],
                        this.enemyBullets[i * 5 + 4],
                        ((this.enemyBullets[i * 5 + 1] >> 8) + 12) % 24, 5);

                    this.enemyBullets[i * 5] = 0;
                    break;
                case 205:
                    this.enemyBullets[i * 5 + 2]++;

                    if ((this.enemyBullets[i * 5 + 2] & 255) >= 4)
                    {
                        this.enemyBullets[i * 5 + 2] &= 65280;
                    }

                    if ((this.enemyBullets[i * 5 + 1] & 255) == 10)
                    {
                        byte target = this.wrapAngle(
                            this.directionSector(this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4],
                                this.playerPosX, this.playerPosY));

                        this.enemyBullets[i * 5 + 1] = (short) ((target << 8)
                                + (this.enemyBullets[i * 5 + 1] & 255));
                    }
                    else if ((this.enemyBullets[i * 5 + 1] & 255) > 15)
                    {
                        int tRef12 = 0;

                        if ((this.enemyBullets[i * 5 + 1] & 255) == 20)
                        {
                            // The slot turns itself into type 107 (27392 is 107<<8), keeping the
                            // low 7 bits and setting bit 7. Its tick becomes 0 and its animation
                            // set 1 frame 0 (256). Setting tRef12 to i lets the code below treat
                            // this slot like a new child.
                            this.enemyBullets[i * 5] =
                                    (short) (27392 + ((this.enemyBullets[i * 5 + 0] & 127) | 128));
                            this.enemyBullets[i * 5 + 1] &= 65280;
                            this.enemyBullets[i * 5 + 2] = 256;
                            tRef12 = i;
                        }
                        else
                        {
                            // Ticks 16 to 19 each add a type 107 child on this slot's heading,
                            // with 1 in its low bits. A result of -1 means no slot was given, and
                            // the adjustment below is skipped.
                            tRef12 = this.addEnemyBullet(107,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4],
                                this.enemyBullets[i * 5 + 1] >> 8, 1, (byte) 128);
                        }

                        if (tRef12 != -1)
                        {
                            int tRef13 = this.enemyBullets[i * 5 + 1] >> 8;
                            int tRef14 = 0;

                            // The frame offset follows the heading: 0 for directions 0 and 12, 4
                            // for 6 and 18, and 2 for any other, plus 1 on odd ticks. This slot's
                            // own tick was just cleared, so it never gets the odd-tick extra.
                            if (tRef13 == 0 || tRef13 == 12)
                            {
                                tRef14 = 0;
                            }
                            else if (tRef13 == 6 || tRef13 == 18)
                            {
                                tRef14 = 4;
                            }
                            else
                            {
                                tRef14 = 2;
                            }

                            // A slot whose tick was cleared starts at 4, so it moves from its next
                            // update, since type 107 moves from tick 5.
                            this.enemyBullets[tRef12 * 5 + 1] += 4;
                            this.enemyBullets[tRef12 * 5 + 2] +=
                                    tRef14 + (this.enemyBullets[i * 5 + 1] & 255) % 2;
                        }
                    }
                    // Like type 107, this skips the frame-limit check and the off-screen cull. A
                    // type 205 slot ends only by turning itself back into type 107.
                    continue;
                case 206:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    this.enemyBullets[i * 5 + 2]++;
                    break;
                case 207:
                    this.enemyBullets[i * 5 + 3] += this.cosine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;
                    this.enemyBullets[i * 5 + 4] -= this.sine(this.enemyBullets[i * 5 + 1] >> 8) * 12 / 1000;

                    if (this.enemyBullets[i * 5 + 4] >= 176)
                    {
                        this.enemyBullets[i * 5 + 1] =
                                (short) (3072 + (this.enemyBullets[i * 5 + 1] & 255));
                        this.enemyBullets[i * 5 + 2] ^= 1;

                        if ((this.enemyBullets[i * 5 + 1] & 255) % 2 == 0)
                        {
                            this.spawnEffect(5,
                                this.enemyBullets[i * 5 + 3],
                                this.enemyBullets[i * 5 + 4], 4, 12);
                        }
                    }
                    else
                    {
                        this.spawnEffect(19,
                            this.enemyBullets[i * 5 + 3],
                            this.enemyBullets[i * 5 + 4], 6, 0);
                    }
                    break;
                default: break;
            }

            if ((this.enemyBullets[i * 5 + 0] >> 8 & 255) >= 200)
            {
                // Types 200 and up play their set once and are freed after its last frame. Sets 50
                // and up skip this check.
                if (this.enemyBullets[i * 5 + 2] >> 8 < 50
                        && (this.enemyBullets[i * 5 + 2] & 255) >= this.commonEffectAnims[this.enemyBullets[i * 5 + 2] >> 8].length)
                {
                    this.enemyBullets[i * 5] = 0;
                }
            }
            else if ((this.enemyBullets[i * 5 + 0] >> 8 & 255) >= 100)
            {
                // Types 100 to 199 loop their set using worldBulletAnims.
                if ((this.enemyBullets[i * 5 + 2] & 255) >= this.worldBulletAnims[this.enemyBullets[i * 5 + 2] >> 8].length)
                {
                    this.enemyBullets[i * 5 + 2] &= 65280;
                }
            }
            else if (this.enemyBullets[i * 5] != 0
                    && (this.enemyBullets[i * 5 + 2] & 255) >= this.enemyBulletAnims[this.enemyBullets[i * 5 + 2] >> 8].length)
            {
                this.enemyBullets[i * 5 + 2] &= 65280;
            }

            // Culled 16 pixels past the 240 by 224 view on the left, right and bottom, and 32
            // above it.
            if (this.enemyBullets[i * 5 + 3] > this.cameraX + 240 + 16
                    || this.enemyBullets[i * 5 + 3] < this.cameraX - 16
                    || this.enemyBullets[i * 5 + 4] > this.cameraY + 224 + 16
                    || this.enemyBullets[i * 5 + 4] < this.cameraY - 32)
            {
                this.enemyBullets[i * 5] = 0;
            }
        }
    }

    public void drawEnemyBullets(Graphics graphics) {
        // There are 20 bullets of 5 shorts each: the type in the high byte of the first short, the
        // direction in the high byte of the second, the animation and frame in the third, then
        // world x and y.
        for (int idx = 0; idx < 20; idx++) {    // iterate over the enemyBullets projectiles for drawing
            // In stage 2 with layersInFront set, a bullet shows only while its enemyBulletUpperLevel entry
            // differs from drawingLowerLevel, so flipping drawingLowerLevel swaps which bullets are visible.
            if (enemyBullets[idx * 5] != 0 && (stageNumber != 2 || !layersInFront || drawingLowerLevel != enemyBulletUpperLevel[idx])) {    // skip empty or hidden bullets
                int flip = 0;    // whether the bullet pieces are drawn horizontally flipped
                // Masking with 0xff after the shift keeps types 128–255 positive. Without it, a
                // short holding type 200 shifts to -56 and would fall into the regular branch.
                if ((enemyBullets[idx * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type bullets (types 200–255)
                    // The sprite is flipped when the cosine of the bullet's direction is positive.
                    drawSprite(graphics, enemyBullets[idx * 5 + 2] >> 8, enemyBullets[idx * 5 + 3] - cameraX, enemyBullets[idx * 5 + 4] - cameraY, enemyBullets[idx * 5 + 2] & 0xff, cosine(enemyBullets[idx * 5 + 1] >> 8) > 0);    // drawn by the shared sprite routine
                } else {
                    Image img;    // pick the source image for this bullet type
                    byte[] hdr;    // pick the frame header table
                    byte[] frameData;    // and the frame piece list
                    if ((enemyBullets[idx * 5 + 0] >> 8 & 0xff) >= 100) {    // bullets 100–199 use the second image set
                        img = worldBulletImage;
                        hdr = worldBulletClips;
                        frameData = worldBulletFrames[worldBulletAnims[enemyBullets[idx * 5 + 2] >> 8][enemyBullets[idx * 5 + 2] & 0xff]];
                    } else                    // regular bullets use the enemy bullet image set
                    {
                        img = enemyBulletImage;
                        hdr = enemyBulletClips;
                        frameData = enemyBulletFrames[enemyBulletAnims[enemyBullets[idx * 5 + 2] >> 8][enemyBullets[idx * 5 + 2] & 0xff]];
                    }
                    if ((enemyBullets[idx * 5 + 0] >> 8 & 0xff) == 4 && enemyBullets[idx * 5 + 1] >> 8 == 0 || (enemyBullets[idx * 5 + 0] >> 8 & 0xff) == 107 && (enemyBullets[idx * 5 + 1] >> 8 == 9 || enemyBullets[idx * 5 + 1] >> 8 == 21) || (enemyBullets[idx * 5 + 0] >> 8 & 0xff) == 3 && enemyBullets[idx * 5 + 1] >> 8 == 9) {
                        flip = 1;    // certain bullet types and directions are drawn mirrored
                    }
                    for (int part = 0; part < frameData.length / 3; part++)                    // draw each piece packed into this bullet frame
                    {
                        int srcOff = frameData[part * 3] * 4;    // offset into the header table for this piece's source rect
                        int dx = enemyBullets[idx * 5 + 3] - cameraX * 1 + frameData[part * 3 + 1];
                        int dy = enemyBullets[idx * 5 + 4] - cameraY * 1 + frameData[part * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
                        if (flip != 0)                        // mirrored drawing path
                        {
                            graphics.setClip(0, 0, screenWidth, screenHeight);    // reset the clip so the mirrored draw isn't constrained
                            // The piece is mirrored about the bullet's x. With bullet x 100, piece
                            // offset 5 and width 10, dx is 105 and the piece is drawn at 85,
                            // covering 85–95 instead of 105–115.
                            drawDirect(graphics, img, hdr[srcOff + 0] & 0xff, hdr[srcOff + 1] & 0xff, hdr[srcOff + 2], hdr[srcOff + 3], 2, dx - (hdr[srcOff + 2] + frameData[part * 3 + 1] * 2), dy, 0);
                        } else                        // normal (unflipped) drawing path: clip to the piece then paint the image at the offset position
                        {
                            graphics.setClip(dx, dy, hdr[srcOff + 2], hdr[srcOff + 3]);
                            // The clip limits drawing to the piece, and the whole sheet is shifted
                            // so the piece's source corner lands at (dx, dy). Source x and y are
                            // read unsigned (0–255), while width and height are read as signed
                            // bytes.
                            graphics.drawImage(img, dx - (hdr[srcOff + 0] & 0xff), dy - (hdr[srcOff + 1] & 0xff), 0);
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);    // restore the clip to the full screen after all bullet drawing
    }

    public byte[] getFrameRect       // this bullet's bounding box offsets (left, right, top, bottom)
            (int i) {
        byte[] rect = new byte[4];
        if ((enemyBullets[i * 5 + 0] >> 8 & 0xff) >= 200) {    // effect-type bullets (200+): use animation-table data
            Object unused = null;
            byte[] src;
            if (enemyBullets[i * 5 + 2] >> 8 < 50) {
                src = commonEffectFrames[commonEffectAnims[enemyBullets[i * 5 + 2] >> 8][enemyBullets[i * 5 + 2] & 0xff]];
            } else {
                // Animations from 50 up come in blocks of 4 per stage. In stage 3, animation 59
                // reads row 59 - 58 = 1.
                src = worldEffectFrames[worldEffectAnims[(enemyBullets[i * 5 + 2] >> 8) - (50 + (stageNumber - 1) * 4)][enemyBullets[i * 5 + 2] & 0xff]];
            }
            // The box is symmetric, so a left of -8 gives a right of 8.
            rect[0] = src[1];    // symmetric box: right and bottom mirror left and top
            rect[2] = src[2];
            rect[1] = (byte) -rect[0];
            rect[3] = (byte) -rect[2];
        } else if ((enemyBullets[i * 5 + 0] >> 8 & 0xff) >= 100) {    // bullets 100–199: read from the second frame rect table
            byte frame = worldBulletAnims[enemyBullets[i * 5 + 2] >> 8][enemyBullets[i * 5 + 2] & 0xff];
            // The tables store left, top, right and bottom per frame; this reorders them to left,
            // right, top and bottom.
            rect[0] = worldBulletBoxes[frame * 4 + 0];
            rect[1] = worldBulletBoxes[frame * 4 + 2];
            rect[2] = worldBulletBoxes[frame * 4 + 1];
            rect[3] = worldBulletBoxes[frame * 4 + 3];
        } else                    // regular bullets (0–99): read from the enemy bullet frame rect table
        {
            byte frame = enemyBulletAnims[enemyBullets[i * 5 + 2] >> 8][enemyBullets[i * 5 + 2] & 0xff];
            rect[0] = enemyBulletBoxes[frame * 4 + 0];
            rect[1] = enemyBulletBoxes[frame * 4 + 2];
            rect[2] = enemyBulletBoxes[frame * 4 + 1];
            rect[3] = enemyBulletBoxes[frame * 4 + 3];
        }
        return rect;
    }

    public void spawnPickup(int type, short x, short y, int dir, int speed) {
        // There are 5 slots of 4 shorts each: type and tick, direction and frame, x, y.
        int slot = 0;    // scan for an empty pickup slot (pickupSlots array holds 4 shorts per entry)
        while (slot < 5) {
            if (pickupSlots[slot * 4] != 0) {
                slot++;    // slot in use, try the next one
                continue;
            }
            // The low byte is the tick counter and starts at 0. A type of 0 would leave the slot
            // reading as empty. When all 5 slots are taken, the request is dropped.
            pickupSlots[slot * 4] = (short) (type << 8);    // pickup type
            // The low byte is the frame read by updatePickups and drawPickups, so it must be
            // 0–255. Frames 0 and 1 move along the direction; frames 2 and up arc.
            pickupSlots[slot * 4 + 1] = (short) ((dir << 8) + speed);    // direction and speed packed into one short
            pickupSlots[slot * 4 + 2] = x;    // spawn x
            pickupSlots[slot * 4 + 3] = y;    // spawn y
            break;
        }
    }

    public void updatePickups() {
        for (int idx = 0; idx < 5; idx++)    // walk every pickup slot to age it, move it, and check pickups
        {
            if (pickupSlots[idx * 4] == 0) {
                continue;    // empty slot
            }
            if ((pickupSlots[idx * 4 + 1] & 0xff) < 2) {    // directional movement for frames 0 and 1
                pickupSlots[idx * 4]++;    // advance the tick counter
                if ((pickupSlots[idx * 4 + 0] & 0xff) % 4 == 0)                {                    // every 4th tick, advance the pickup's sprite frame
                    pickupSlots[idx * 4 + 1] = (short) ((pickupSlots[idx * 4 + 1] >> 8 << 8) + ((pickupSlots[idx * 4 + 1] & 0xff) == 0 ? 1 : 0));                    // toggle the frame between 0 and 1 while keeping the direction byte
                    if ((pickupSlots[idx * 4 + 0] & 0xff) == 24) {
                        pickupSlots[idx * 4] &= 0xff00;    // restart the tick counter
                    }
                }
                pickupSlots[idx * 4 + 2] += cosine(pickupSlots[idx * 4 + 1] >> 8) * 12 / 1000;
                // The two sine samples are one tick apart ((t + 23) % 24 is t - 1 wrapped), so the
                // steps telescope. Apart from integer rounding in each step, y follows the sine
                // table scaled by 12/1000 over each 24-tick cycle.
                pickupSlots[idx * 4 + 3] -= (sine(((pickupSlots[idx * 4 + 0] & 0xff) + 23) % 24) - sine(pickupSlots[idx * 4 + 0] & 0xff)) * 12 / 1000;
            } else {                // arcing pickups
                pickupSlots[idx * 4]++;
                if ((pickupSlots[idx * 4 + 1] & 0xff) < 4 && (pickupSlots[idx * 4 + 0] & 0xff) % 4 == 0) {
                    pickupSlots[idx * 4 + 1] = (short) ((pickupSlots[idx * 4 + 1] >> 8 << 8) + ((pickupSlots[idx * 4 + 1] & 0xff) == 2 ? 3 : 2));
                }
                if (!overheadStage) {
                    if (stageNumber == 6 && phaseNumber == 3 && bossAwake) {                    // alternate trajectory in stage 6, phase 3
                        pickupSlots[idx * 4 + 2] += cosine(pickupSlots[idx * 4 + 1] >> 8) * 6 / 1000;
                        // The pickup rises while its tick is below 10 and falls after that. Once y
                        // passes 200, it is removed and leaves a sprite slot at that spot.
                        pickupSlots[idx * 4 + 3] -= sine(pickupSlots[idx * 4 + 1] >> 8) * (10 - (pickupSlots[idx * 4 + 0] & 0xff)) / 1000;
                        if (pickupSlots[idx * 4 + 3] > 200) {
                            pickupSlots[idx * 4] = 0;
                            spawnEffect(5, pickupSlots[idx * 4 + 2], pickupSlots[idx * 4 + 3], pickupSlots[idx * 4 + 1] >> 8, 8);
                            continue;
                        }
                    } else {                        // default: pickups rise, then drop
                        if ((pickupSlots[idx * 4 + 0] & 0xff) < 7) {                            // first 7 ticks: rise
                            // 7 ticks at 4 pixels lift the pickup 28 pixels before it starts to
                            // fall.
                            pickupSlots[idx * 4 + 3] -= 4;
                        } else {
                            int hit = 1;
                            for (int pass = 1; pass >= 0; pass--)                        // fall up to two steps until it lands on solid ground
                            {
                                // Once a pickup reaches 176 here, both passes take this branch, so
                                // it slides 32 pixels left per tick, not 16.
                                if (stageNumber == 4 && pickupSlots[idx * 4 + 3] >= 176) {                            // stage 4: fixed ground level
                                    pickupSlots[idx * 4 + 3] = 176;
                                    pickupSlots[idx * 4 + 2] -= 16;
                                } else {
                                    if ((isSolid(pickupSlots[idx * 4 + 2], pickupSlots[idx * 4 + 3]) || isSolid(pickupSlots[idx * 4 + 2] - 4, pickupSlots[idx * 4 + 3]) || isSolid(pickupSlots[idx * 4 + 2] + 4, pickupSlots[idx * 4 + 3])))                            // ground under the pickup (center or either edge): snap y to the 8-pixel grid
                                    {
                                        // This snaps y down to the grid row above, so 173 becomes
                                        // 168. A y already on the grid is left as is.
                                        if (pickupSlots[idx * 4 + 3] % 8 != 0) {
                                            pickupSlots[idx * 4 + 3] -= pickupSlots[idx * 4 + 3] % 8;
                                        }
                                        break;
                                    }
                                    // There are at most two 6-pixel steps, so a falling pickup
                                    // drops at most 12 pixels a tick.
                                    pickupSlots[idx * 4 + 3] += 6;                        // no ground yet: keep falling
                                }
                            }
                        }
                    }
                }
                // Only arcing pickups (frame 2 and up) reach this pickup test. The offset table
                // holds left, top, right and bottom per frame, 4 bytes each.
                if (!playerDead && checkRectCollision(pickupSlots[idx * 4 + 2] + pickupBoxes[(pickupSlots[idx * 4 + 1] & 0xff) * 4 + 0], pickupSlots[idx * 4 + 2] + pickupBoxes[(pickupSlots[idx * 4 + 1] & 0xff) * 4 + 2], pickupSlots[idx * 4 + 3] + pickupBoxes[(pickupSlots[idx * 4 + 1] & 0xff) * 4 + 1], pickupSlots[idx * 4 + 3] + pickupBoxes[(pickupSlots[idx * 4 + 1] & 0xff) * 4 + 3])) {
                    // the player picked it up
                    addScore(500);
                    if (pickupSlots[idx * 4 + 0] >> 8 == 1) {    // type 1
                        if (bombs < 9) {
                            bombs++;    // one more bombs, up to 9
                        }
                    } else if (pickupSlots[idx * 4 + 0] >> 8 == 7) {    // type 7
                        playerCountdown = 120;    // set the timer to 120
                        barrierActive = true;
                    } else    // other types: store the type as the held item
                    {
                        if (firstWeaponSelected) {
                            firstWeapon = (byte) (pickupSlots[idx * 4 + 0] >> 8);
                        } else {
                            secondWeapon = (byte) (pickupSlots[idx * 4 + 0] >> 8);
                        }
                        // This must be tested before the next line overwrites currentWeapon with the
                        // new type.
                        if (currentWeapon == 6)                            // the previous held item was type 6: reset
                        {
                            resetPlayerBullets();
                        }
                        currentWeapon = (byte) (pickupSlots[idx * 4 + 0] >> 8);    // this item becomes the new held item
                    }
                    pickupSlots[idx * 4] = 0;                // remove the pickup, as it has been collected
                    continue;
                }
            }            // expire finished pickups and, unless overheadStage is set, pickups that left the view
            // NOTE: the view size is hardcoded
            if ((pickupSlots[idx * 4 + 0] & 0xff) >= 200 || !overheadStage && (pickupSlots[idx * 4 + 2] > cameraX + 240 + 16 || pickupSlots[idx * 4 + 2] < cameraX - 16 || pickupSlots[idx * 4 + 3] > cameraY + 224 + 16)) {
                pickupSlots[idx * 4] = 0;
            }
        }
    }

    public void drawPickups  // render every pickup by drawing its sprite pieces at the right position
            (Graphics graphics) {
        for (int idx = 0; idx < 5; idx++)        // iterate over the pickup slots
        {
            if (pickupSlots[idx * 4] == 0) {
                continue;    // empty slot
            }
            byte[] parts = pickupFrames[pickupSlots[idx * 4 + 1] & 0xff];
            for (int p = 0; p < parts.length / 3; p++)            // draw each packed piece of this pickup frame
            {
                int src = parts[p * 3] * 4;    // offset into the header table for this piece's source rect
                int dx = pickupSlots[idx * 4 + 2] - cameraX * 1 + parts[p * 3 + 1];
                int dy = pickupSlots[idx * 4 + 3] - cameraY * 1 + parts[p * 3 + 2];    // piece position relative to the camera, with the piece's pixel offset
                graphics.setClip(dx, dy, pickupClips[src + 2], pickupClips[src + 3]);
                graphics.drawImage(pickupImage, dx - (pickupClips[src + 0] & 0xff), dy - (pickupClips[src + 1] & 0xff), 0);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void updateProps()    // update the six prop slots near the stage start and the prop in slot 6 further on;
            // each slot is 4 shorts in 'propSlots': type/state, x, y, and a phase/tick pair
    {
        if (cameraX < 592) {
            for (int idx = 0; idx < 6; idx++) {
                switch (propSlots[idx * 4] >> 8) {
                    case 2:
                        propSlots[idx * 4 + 3]++;
                        // every 5th tick moves to the next phase (high byte)
                        if ((propSlots[idx * 4 + 3] & 0xff) % 5 == 0) {
                            // Adding 256 bumps the phase in the high byte while the tick keeps
                            // counting in the low byte, so the phase rises at ticks 5, 10, 15 and
                            // 20.
                            propSlots[idx * 4 + 3] += 256;
                        } else if ((propSlots[idx * 4 + 3] & 0xff) == 3) {
                            // set up the other slots at this slot's position
                            propSlots[7] = 256;
                            propSlots[5] = (short) (propSlots[1] - 4 * 3);
                            propSlots[6] = (short) (propSlots[2] - 4 * 3);
                            propSlots[7] = 256;
                            propSlots[9] = (short) (propSlots[1] - 4 * 3);
                            propSlots[10] = (short) (propSlots[2] - 4 * 3);
                            propSlots[11] = 256;
                            propSlots[13] = (short) (propSlots[1] - 4 * 3);
                            propSlots[14] = (short) (propSlots[2] - 4 * 3);
                            propSlots[15] = 1536;
                            propSlots[17] = (short) (propSlots[1] - 4 * 3);
                            propSlots[18] = (short) (propSlots[2] - 4 * 3);
                            propSlots[19] = 256;
                            propSlots[21] = (short) (propSlots[1] - 4 * 3);
                            propSlots[22] = (short) (propSlots[2] - 4 * 3);
                            propSlots[23] = 1536;
                        } else if ((propSlots[idx * 4 + 3] & 0xff) == 24) {
                            // Type 1 has no case in this switch, so the slot stops updating.
                            propSlots[idx * 4] = 256;
                            propSlots[idx * 4 + 1] = 0;        // reset the effect
                        }
                        // every 3rd tick spawns two sprites
                        if ((propSlots[idx * 4 + 3] & 0xff) % 3 == 0) {
                            spawnEffect(5, propSlots[idx * 4 + 1], propSlots[idx * 4 + 2] - 16, 6, 8);
                            spawnEffect(5, propSlots[idx * 4 + 1] + (propSlots[idx * 4 + 3] & 0xff) % 4 * 4, propSlots[idx * 4 + 2] - 16 - (propSlots[idx * 4 + 3] & 0xff) % 3 * 3, (propSlots[idx * 4 + 3] & 0xff) % 24, 8);
                        }
                        propSlots[idx * 4 + 1] -= 3;
                        // vertical step depends on the phase
                        if (propSlots[idx * 4 + 3] >> 8 != 0 && propSlots[idx * 4 + 3] >> 8 != 4)
                        {
                            if (propSlots[idx * 4 + 3] >> 8 == 1)
                            {
                                propSlots[idx * 4 + 2] -= 4;
                            } else if (propSlots[idx * 4 + 3] >> 8 == 2) {
                                propSlots[idx * 4 + 2] += 4;
                            } else
                            {
                                propSlots[idx * 4 + 2] += 8;
                            }
                        } else {
                            propSlots[idx * 4 + 2] -= 8;
                        }
                        break;
                    case 3:
                        if (propSlots[idx * 4 + 3] >> 8 > 0) {
                            propSlots[idx * 4 + 3]++;
                            if ((propSlots[idx * 4 + 3] & 0xff) % 5 == 0) {
                                propSlots[idx * 4 + 3] += 256;
                            } else if ((propSlots[idx * 4 + 3] & 0xff) == 24) {
                                propSlots[idx * 4] = 256;
                                propSlots[idx * 4 + 1] = 0;
                            }
                            propSlots[idx * 4 + 1] -= 2;
                            // Phase 1 gives -6, phase 3 gives 0, phase 4 gives +3, and phase 5
                            // gives 6 - 7 = -1.
                            propSlots[idx * 4 + 2] += (propSlots[idx * 4 + 3] >> 8) * 3 - 9;
                            if (propSlots[idx * 4 + 3] >> 8 == 5)
                            {
                                propSlots[idx * 4 + 2] -= 7;
                            }
                        }
                        break;
                    case 4:
                        if (propSlots[idx * 4 + 3] >> 8 > 0) {
                            propSlots[idx * 4 + 3]++;
                            if ((propSlots[idx * 4 + 3] & 0xff) % 5 == 0) {
                                propSlots[idx * 4 + 3] += 256;
                            } else if ((propSlots[idx * 4 + 3] & 0xff) == 24) {
                                propSlots[idx * 4] = 256;
                                propSlots[idx * 4 + 1] = 0;
                            }
                            if (propSlots[idx * 4 + 3] >> 8 < 6)
                            {
                                propSlots[idx * 4 + 1] -= 6;
                                // Phase 1 gives -3 and phase 5 gives 5 - 7 = -2. From phase 6 the
                                // slot moves right, and the else branch gives -10 at phase 6 and 0
                                // at phase 8.
                                propSlots[idx * 4 + 2] += (propSlots[idx * 4 + 3] >> 8) * 2 - 5;
                                if (propSlots[idx * 4 + 3] >> 8 == 5) {
                                    propSlots[idx * 4 + 2] -= 7;
                                }
                            } else {
                                propSlots[idx * 4 + 1] += 2;
                                propSlots[idx * 4 + 2] += ((propSlots[idx * 4 + 3] >> 8) - 5) * 5 - 15;
                            }
                        }
                        break;
                    case 5:
                        if (propSlots[idx * 4 + 3] >> 8 > 0) {
                            propSlots[idx * 4 + 3]++;
                            if ((propSlots[idx * 4 + 3] & 0xff) % 5 == 0) {
                                propSlots[idx * 4 + 3] += 256;
                            } else if ((propSlots[idx * 4 + 3] & 0xff) == 24) {
                                propSlots[idx * 4] = 256;
                                propSlots[idx * 4 + 1] = 0;
                            }
                            if (propSlots[idx * 4 + 3] >> 8 < 6) {
                                propSlots[idx * 4 + 1] -= 4;
                                // Phase 1 gives -2 and phase 5 gives +2. From phase 6, the else
                                // branch gives -6 at phase 6 and 0 at phase 8.
                                propSlots[idx * 4 + 2] += (propSlots[idx * 4 + 3] >> 8) - 3;
                            } else {
                                propSlots[idx * 4 + 1] += 3;
                                propSlots[idx * 4 + 2] += ((propSlots[idx * 4 + 3] >> 8) - 5) * 3 - 9;
                            }
                        }
                        break;
                }
            }
        } else if (cameraX > 2180 && cameraX < 3912)
        {
            // Slot 6 is propSlots[24..27]. The state is in the high byte of propSlots[24]
            // (6 to 9 while live), x is in propSlots[25], y in propSlots[26], and a release
            // tick in propSlots[27].
            if (propSlots[24] >> 8 > 5)
            {
                if (propImage == null) {                    // load the effect's assets on first use
                    showLoadingBox();
                    loadProp(1);
                }
                // A low byte of 0 lets the player go and counts propSlots[27] up. After 25 such
                // ticks the slot drops to state 1 and its image is freed.
                if ((propSlots[24] & 0xff) == 0)
                {
                    if (onVehicle)
                    {                        // release the player
                        screenShaking = false;
                        vehicleMoving = false;
                        // The player leaves with at least 30 ticks of playerCountdown.
                        if (playerCountdown < 30)
                        {
                            playerCountdown = 30;
                        }
                        onVehicle = false;
                        // 8463 is 0x210F, so the fade lookup reads heroAnims[1][15]. Its top
                        // nibble is 2, which fails the 0-or-3 test in the grab check; that is why
                        // the check has a separate 152 bound for this state.
                        playerAnimState = 8463;
                        playerPosY -= 24;
                        playerState = 4;
                        playerAnimStep = 0;
                        playerSpriteFrame = heroAnims[playerAnimState >> 8 & 0xf][playerAnimState & 0xff][playerAnimStep] & 0xff;
                    }
                    propSlots[27]++;
                    if ((propSlots[27] & 0xff) >= 25)
                    {
                        propSlots[24] = 256;
                        propSlots[25] = 0;
                        propImage = null;                            // free the effect's image
                        return;
                    }
                }
                int nextState;
                if ((propSlots[24] & 0xff) <= 5)
                {
                    // State 9 is chosen only from state 8, so while vehicleMoving is set the state
                    // alternates 8, 9, 8, 9 each tick. States 6 and 7 alternate the same way.
                    if (propSlots[24] >> 8 == 8 && vehicleMoving)
                    {
                        nextState = 9;
                    } else
                    {
                        nextState = 8;
                    }
                    if (gameTick % 2 == 0)
                    {
                        spawnEffect(5, propSlots[25] + (gameTick % 3 - 1) * 16, propSlots[26] - 32, 6, 8);
                    }
                } else if (propSlots[24] >> 8 == 6 && vehicleMoving) {
                    nextState = 7;
                } else {
                    nextState = 6;
                }
                propSlots[24] = (short) ((nextState << 8) + (propSlots[24] & 0xff));
                if (!onVehicle && (propSlots[24] & 0xff) > 0)                {
                    // grab the player when standing within the effect's range
                    if (!playerDead && playerPosX >= propSlots[25] && playerPosX <= propSlots[25] + 9 * 1 - 1 && (playerPosY >= 148 && (playerAnimState >> 12 == 0 || playerAnimState >> 12 == 3) || playerPosY >= 152 && playerAnimState == 8463) && playerState <= 0)
                    {
                        playerPosX = propSlots[25] + 4;
                        onVehicle = true;
                        playerFacingRight = true;
                        if (playerAnimState != 8463)
                        {
                            playerAnimState = 8463;
                            playerPosY -= 24;
                            playerState = 2;
                            playerAnimStep = 0;
                            playerSpriteFrame =
                                    heroAnims[playerAnimState >> 8 & 0xf][playerAnimState & 0xff][playerAnimStep] & 0xff;
                        }
                    }
                } else if (vehicleMoving)                    // clear sprites that overlap the effect
                {
                    for (int spriteIdx = 0; spriteIdx < 20; spriteIdx++) {
                        if ((objectSlots[spriteIdx * 5 + 0] & 0xff) > 0)
                        {
                            byte frame;
                            byte[] extraData;
                            if (objectSlots[spriteIdx * 5 + 0] >> 8 == 31) {
                                frame = extraObjectAnims[objectSlots[spriteIdx * 5 + 2] >> 8][objectSlots[spriteIdx * 5 + 2] & 0xff];
                                extraData = extraObjectBoxes;
                            } else
                            {
                                frame = objectAnims[objectSlots[spriteIdx * 5 + 2] >> 8][objectSlots[spriteIdx * 5 + 2] & 0xff];
                                extraData = objectBoxes;
                            }
                            // This catches sprites within 36 pixels either side of the effect's x
                            // and up to 44 pixels above its y.
                            if (intersects(objectSlots[spriteIdx * 5 + 3] + extraData[frame * 4 + 0], objectSlots[spriteIdx * 5 + 3] + extraData[frame * 4 + 2], objectSlots[spriteIdx * 5 + 4] + extraData[frame * 4 + 1], objectSlots[spriteIdx * 5 + 4] + extraData[frame * 4 + 2], propSlots[25] - 20 - 16, propSlots[25] + 20 + 16, propSlots[26] - 4 * 11, propSlots[26]))
                            {
                                // Clearing the low byte keeps the sprite's type but fails the > 0
                                // test above, so it is skipped from then on.
                                objectSlots[spriteIdx * 5] &= 0xff00;
                            }
                        }
                    }
                }
            }
        } else {
            // Leaving the camera range drops the image, so it is loaded again on the next entry.
            propImage = null;
        }
    }

    public void drawProps      // render every visible effect slot near the camera
            (Graphics graphics) {
        for (int idx = 0; idx < propSlots.length / 4; idx++)
        {                    // late in a cycle, slots are drawn only on even ticks so they blink
            // A slot is drawn only while its x is within 56 pixels beyond either edge of a
            // 240-pixel view.
            if (propSlots[idx * 4 + 1] > cameraX - 7 * 8 && propSlots[idx * 4 + 1] < cameraX + 240 + 7 * 8 && ((propSlots[idx * 4 + 3] & 0xff) % 2 == 0 || (propSlots[idx * 4 + 3] & 0xff) < 15)) {
                int base;                    // frame index derived from the slot type
                if (propSlots[idx * 4] >> 8 > 9)
                {
                    // Types 10 and up, 6 to 9, and 1 to 5 each map to frame rows starting at 0.
                    // Slot 6 states 6–9 use rows 0–3, and types 2–5 use rows 1–4.
                    base = (propSlots[idx * 4] >> 8) - 10;
                } else if (propSlots[idx * 4] >> 8 > 5) {
                    base = (propSlots[idx * 4] >> 8) - 6;
                } else {
                    base = (propSlots[idx * 4] >> 8) - 1;
                }
                for (int part = 0; part < propFrames[base].length / 3; part++)
                {
                    int srcOff = propFrames[base][part * 3] * 4;
                    int dx = propSlots[idx * 4 + 1] - cameraX * 1 + propFrames[base][part * 3 + 1];
                    int dy = propSlots[idx * 4 + 2] - cameraY * 1 + propFrames[base][part * 3 + 2];
                    graphics.setClip(dx, dy, propClips[srcOff + 2] & 0xff, propClips[srcOff + 3]);
                    graphics.drawImage(propImage, dx - (propClips[srcOff + 0] & 0xff), dy - (propClips[srcOff + 1] & 0xff), 0);
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * This is true only in stage 1, while the camera is strictly between 2192 and 3912 and slot 6
     * is live (state above 5).
     */
    public boolean hitsBoss(int x, int y) {
        if (stageNumber == 1
                && cameraX > 2192 && cameraX < 3912
                && propSlots[24] >> 8 > 5) {
            // The box spans 44 pixels either side of propSlots[25] and runs from 48 pixels above
            // propSlots[26] downward, with no lower bound.
            if (x >= propSlots[25] - 44
                    && x <= propSlots[25] + 44
                    && y >= propSlots[26] - (11 * 4) - (1 * 4)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void drawMissiles(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int idx = 0; idx < climbPoints.length / 30; idx++)    // iterate over all stage entities
        {
            // An entry whose first short is -124 is skipped. Entries are 30 shorts each and are
            // drawn 4 pixels left and 8 pixels up from their stored position.
            if (climbPoints[idx * 30] - 4 != -128)        // skip entities marked as cleared
            {
                graphics.drawImage(tileSheet, climbPoints[idx * 30] - 4 - cameraX * 1, climbPoints[idx * 30 + 1] - 8 - cameraY * 1, 0);
            }
        }
    }

    public void stopMusic() {
        try {
            if (music != null) {
                // stop() leaves the player PREFETCHED, so this only steps down from STARTED or
                // REALIZED and never starts playback. Any exception is ignored.
                if (music.getState() == Player.STARTED)
                    music.stop();
                else if (music.getState() == Player.REALIZED)
                    music.prefetch();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Plays MIDI music by resource ID.
     */
    public void playMusic(int repeat, int songId) {
        // When soundOff is set, currentMidi keeps its old value.
        if (soundOff) return;

        currentMidi = songId;
        // Songs 3, 5 and 9 always play once. currentMidi records them as 13, 15 and 19, while the
        // file loaded is still /3.mid, /5.mid or /9.mid.
        if (songId == 3 || songId == 5 || songId == 9) {
            currentMidi += 10;
            repeat = 1;
        }
        // Any failure here is ignored and the game goes on without music.
        try {
            if (music != null) {
                // 400 is Player.STARTED. A started player is stopped and deallocated before it is
                // closed.
                if (music.getState() == 400) {
                    music.stop();
                    music.deallocate();
                    music.close();
                    music = null;
                } else {
                    music.close();
                    music = null;
                }
            }
            // The old player is dropped before gc, so its memory can be reclaimed before the new
            // MIDI loads.
            System.gc();
            String musicPath = (new StringBuffer()).append("/").append(songId).append(".mid").toString();
            InputStream audioStream = null;
            DataInputStream dataStream = null;
            audioStream = openResource(getClass(), musicPath);
            dataStream = new DataInputStream(audioStream);
            music = Manager.createPlayer(dataStream, "audio/midi");
            music.realize();
            music.prefetch();
            // A loop count of 1 plays once; -1 repeats until stopped.
            if (repeat == 1) {
                music.setLoopCount(1);
            } else {
                music.setLoopCount(-1);
            }
            music.start();
        } catch (Exception exception) {
        }
    }

    GameCanvas(contra3 midlet) {
        this.midlet = midlet;
        leftSoftKey = -1;
        rightSoftKey = -1;
        segmentPoints = new int[6];
        fireIntervals = new byte[]{2, 6, 8, 3, 10, 120, 1};
        blastOffsets = new byte[]{
            -16, 16,
            -16, -8,
            16, -8,
            16, -8,
            8, -16,
            -8, 16
        };
        segmentTurning = new boolean[7];
        bulletHit = new boolean[20];
        bulletsLoaded = true;
        // cosine of 0..90 degrees in 15 degree steps, scaled by 1000
        cosineTable = new short[]{1000, 966, 866, 707, 500, 259, 0};
        screenWidth = getWidth();
        screenHeight = getHeight();
        // This centers a 240x240 play area. viewX may go negative on narrow screens. viewY is
        // clamped to 0 and made even, so a 266-high screen gives 13, then 14.
        viewX = (screenWidth - 240) / 2;
        viewY = (screenHeight - 240) / 2;
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewY % 2 == 1) {
            viewY++;
        }
        randomSeed = currentTime();
        changeMode(0);
    }

    public static boolean isKey10Invalid() {
        // These checks compare a constant with hashString of a decoded string minus startStamp.
        // They only hold once paint has decoded that string and the startup loop has left
        // startStamp at 2048.
        return seed10 != (hashString(encryptedStrings[10]) - startStamp);
    }
    
    public static boolean isKey5Invalid() {
        return seed5 != (hashString(encryptedStrings[5]) - startStamp);
    }
    
    public static boolean isKey14Invalid() {
        return seed14 != (hashString(encryptedStrings[14]) - startStamp);
    }

    /**
     * Game loop.
     */
    public void run() {
        if (instanceCount < 1) {
            // Startup waits 32 shown frames (2048 / 64). startStamp advances by the frame budget
            // whatever the real time, and not at all while the canvas is hidden (it sleeps a
            // frame then).
            while (startStamp < startTime)
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    if (elapsed < runTimer) {
                        try {
                            Thread.sleep(runTimer - elapsed);
                        } catch (Exception ex) {
                        }
                        startStamp += runTimer;
                    } else
                        startStamp += runTimer;
                } else
                    try {
                        Thread.sleep(runTimer);
                    } catch (Exception ex) {
                    }
            // Stage 1 unlocks currentTime, openResource and currentDisplayable. Only after that
            // are the MIDlet's init and show called.
            markStarted();
            try {
                finishStartup();
            } catch (Exception ex) {
            }
            return;
        }
        while (!running) {
            long startTime = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long endTime = System.currentTimeMillis();
            // Game frames are paced to 70 ms. A frame that runs over only yields.
            if (endTime - startTime < 70L) {
                try {
                    Thread.sleep(70L + startTime - endTime);
                } catch (Exception ex) {
                }
            } else
                Thread.yield();
        }
        // The loop ends once running is set, and gameThread is cleared before the MIDlet is
        // destroyed.
        midlet.gameThread = null;
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    /**
     * Updates the game state based on current mode.
     */
    public void update() {
        // A set modeChanged marks the first update in a new state. The state's setup runs once
        // and the flag is cleared.
        switch (mode) {
        case 0:
        case 1:
            if (modeChanged)
                modeChanged = false;
            animateSplash("m" + mode);
            break;

        case 2:
            if (modeChanged) {
                timer = 0;
                modeChanged = false;
            }
            updateIntro();
            break;

        case 3:
            if (modeChanged) {
                initFonts();
                modeChanged = false;
            }
            updateLoading();
            break;

        case 4:
            if (modeChanged) {
                loadTitle();
                modeChanged = false;
            }
            updateTitle();
            break;

        case 5:
            if (modeChanged) {
                enterHelp();
                modeChanged = false;
            }
            updateHelp();
            break;

        case 6:
            if (modeChanged) {
                modeChanged = false;
                enterOptions();
            }
            updateOptions();
            break;

        case 7:
            if (modeChanged) {
                enterStageClear();
                modeChanged = false;
            }
            updateStageClear();
            break;

        case 8:
            if (modeChanged) {
                enterGame();
                modeChanged = false;
            }
            updateGame();
            break;

        case 9:
            if (modeChanged) {
                enterGameOver();
                modeChanged = false;
            }
            updateGameOver();
            break;

        case 10:
            if (modeChanged) {
                enterPauseMenu();
                modeChanged = false;
            }
            updatePauseMenu();
            break;

        case 11:
            if (modeChanged) {
                enterStageSelect();
                modeChanged = false;
            }
            updateStageSelect();
            break;

        case 12:
            if (modeChanged) {
                enterStageIntro();
                modeChanged = false;
            }
            loadStageStep();
            break;

        case 13:
            if (modeChanged) {
                enterMapSelect();
                modeChanged = false;
            }
            updateMapSelect();
            break;

        case 14:
            if (modeChanged) {
                enterMapView();
                modeChanged = false;
            }
            updateMapView();
            break;

        default:
            break;
        }
    }

    /**
     * Paints the current frame to the screen.
     */
    public void paint(final Graphics g) {
        if (instanceCount < 1) {
            // decode one string per call during startup
            if (decodeCount < 20) {
                encryptedStrings[decodeCount] = decodeString(encryptedStrings[decodeCount]);
                ++decodeCount;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        g.setColor(0);
        // The pause frame paints only a small box and glyph over the last frame. The flag is then
        // cleared, so this shows for a single paint.
        if (loadingBoxPending) {
            g.fillRect(90 + viewX, 105 + viewY, 60, 30);
            drawFontChar(g, 0, 97 + viewX, 113 + viewY, 5, 1, 3);
            loadingBoxPending = false;
            return;
        }

        g.fillRect(0, 0, screenWidth, screenHeight);

        // During a state change only the black screen is drawn, until update has run the new
        // state's setup.
        if (modeChanged)
            return;

        switch (mode) {
        case 0:
        case 1:
        case 2:
            drawSplash(g);
            break;
        case 3:
            drawLoading(g);
            break;
        case 4:
            drawTitle(g);
            break;
        case 5:
            drawHelp(g);
            break;
        case 6:
            drawOptions(g);
            break;
        case 7:
            drawResults(g);
            break;
        case 8:
            renderFrame(g);
            break;
        case 9:
            drawGameOver(g);
            break;
        case 10:
            drawPauseMenu(g);
            break;
        case 11:
            drawStageSelect(g);
            break;
        case 12:
            drawStageIntro(g);
            break;
        case 13:
            paintMap(g);
            break;
        case 14:
            drawMapView(g);
            break;
        default:
            break;
        }

        // The clip is reset, since state painters may have narrowed it, so the soft keys can draw
        // anywhere.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawSoftKeys(g);
    }

    /**
     * Called when the canvas is shown.
     */
    public void showNotify() {
        pauseGame();
    }

    /**
     * Called when the canvas is hidden.
     */
    public void hideNotify() {
        // The first hide after startup only moves instanceCount from 1 to 2 and skips pauseGame.
        if (instanceCount == 1) {
            instanceCount++;
            return;
        }
        pauseGame();
    }

    /**
     * Handles a visibility change: leaves the running game states 8 and 13.
     */
    public void pauseGame() {
        stopMusic();
        // A running game in state 8 is sent to state 10. State 13 stays where it is but hides its
        // sprites.
        if (mode == 8) {
            heldKeys = 0;
            timer = 0;
            setSoftKeys(0, 1);
            mode = 10;
        } else if (mode == 13) {
            heldKeys = 0;
            timer = 0;
            overheadStage = false;
            setSoftKeys(-1, 1);
        }
    }

    private void loadAssets() {
        try {
            data = loadEncryptedData();
            int pos = 0;

            // the first bytes hold the lookup values, four bytes each
            for (int i = 0; i < encryptedStrings.length; i++) {
                // Each value is a big-endian int kept as its decimal text, which paint later
                // decodes.
                encryptedStrings[i] = "" + (
                        (data[pos] & 0xFF) << 24 |
                        (data[pos + 1] & 0xFF) << 16 |
                        (data[pos + 2] & 0xFF) << 8 |
                        (data[pos + 3] & 0xFF));
                pos += 4;
            }
            // The image starts at byte 80, which matches 20 values of four bytes each. The
            // decrypted bytes are dropped once the image is built.
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splashImage == null) {
                midletInstance.notifyDestroyed();
            }
        } catch (Exception ex) {
            // Any failure, including a null result from loadEncryptedData, ends the MIDlet.
            data = null;
            midletInstance.notifyDestroyed();
        }
    }

    // Initialize RC4/stream cipher key
    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            buffer[i] = (byte)i;
        }
        int swapIndex = 0;
        for (int j = 0; j < buffer.length; j++) {
            // j % key.length repeats the key across all 256 positions, so the key must not be
            // empty.
            swapIndex = (swapIndex + buffer[j] + key[j % key.length]) & 255;
            byte tmp = buffer[j];
            buffer[j] = buffer[swapIndex];
            buffer[swapIndex] = tmp;
        }
        bufferPos = 0;
        bufferLength = 0;
    }

    // RC4 decryption
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int x = bufferPos;
        int y = bufferLength;
        for (int k = 0; k < length; k++) {
            // State bytes are signed, so every sum is masked with 255 to give an index in 0..255.
            // x and y are saved in bufferPos and bufferLength, so consecutive calls continue one
            // keystream.
            x = (x + 1) & 255;
            y = (y + buffer[x]) & 255;
            byte tmp = buffer[x];
            buffer[x] = buffer[y];
            buffer[y] = tmp;
            output[outputOffset + k] = (byte)(input[inputOffset + k] ^ buffer[(buffer[x] + buffer[y]) & 255]);
        }
        bufferPos = x;
        bufferLength = y;
    }

    /**
     * Initialize SHA-1 state.
     */
    private final void initSha1() {
        // The five hash words live in readOffset, readLength, chunkIndex, chunkCount and chunkSize.
        // lastCheckTime counts hashed bits and checkCount counts buffered bytes.
        readOffset = 1732584193;
        readLength = -271733879;
        chunkIndex = -1732584194;
        chunkCount = 271733878;
        chunkSize = 0;
        lastCheckTime = 0L;
        checkCount = 0;
        chunkSize = -1009589776;
        resourceData = new byte[64];
        // sha1Finish releases these buffers, so initSha1 must run before every new hash.
        pixelBuffer = new int[80];
    }

    private static void writeIntBE(byte[] output, int offset, int value) {
        output[offset] = (byte)(value >>> 24);
        output[offset + 1] = (byte)(value >>> 16);
        output[offset + 2] = (byte)(value >>> 8);
        output[offset + 3] = (byte)value;
    }

    // SHA-1 block processing
    private void sha1Block(byte[] block, int offset) {
        int[] words = pixelBuffer;

        for (int i = 0; i < 16; i++) {
            words[i] = block[offset] << 24
                    | (block[offset + 1] & 255) << 16
                    | (block[offset + 2] & 255) << 8
                    | block[offset + 3] & 255;
            offset += 4;
        }

        for (int i = 16; i < 80; i++) {
            int mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = mixed << 1 | mixed >>> 31;
        }

        int a = readOffset;
        int b = readLength;
        int c = chunkIndex;
        int d = chunkCount;
        int e = chunkSize;
        int round;

        // Four groups of 20 steps, each with its own mixing function and constant. Additions wrap
        // in 32-bit int arithmetic.
        for (round = 0; round < 20; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 40; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 60; round++) {
            int next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for (; round < 80; round++) {
            int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        readOffset += a;
        readLength += b;
        chunkIndex += c;
        chunkCount += d;
        chunkSize += e;
        // Each block adds 512 bits to the message length.
        lastCheckTime += 512L;
    }

    private final void sha1Finish(byte[] output, int offset) {
        byte[] buffer = resourceData;
        if (buffer != null) {
            int fill = checkCount;
            // The bit length includes bytes still buffered. For example, the 7 header bytes plus a
            // 16-byte key stay buffered as 23 bytes, giving 184 bits.
            long totalBits = lastCheckTime + (fill << 3);
            buffer[fill++] = -128;
            // Once the 0x80 byte pushes the fill past 56, the 8-byte length no longer fits. The
            // block is zero-filled and processed, and the length goes into an extra block.
            if (fill > 56) {
                while (fill < 64) {
                    buffer[fill++] = 0;
                }
                sha1Block(buffer, 0);
                fill = 0;
            }
            while (fill < 56) {
                buffer[fill++] = 0;
            }
            writeIntBE(buffer, 56, (int)(totalBits >> 32));
            writeIntBE(buffer, 60, (int)totalBits);
            sha1Block(buffer, 0);
            // With the buffers gone, later calls only write out the same final hash.
            resourceData = null;
            pixelBuffer = null;
        }
        writeIntBE(output, offset, readOffset);
        writeIntBE(output, offset + 4, readLength);
        writeIntBE(output, offset + 8, chunkIndex);
        writeIntBE(output, offset + 12, chunkCount);
        writeIntBE(output, offset + 16, chunkSize);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    // SHA1 update, processing 512-bit chunks
    private final void sha1Update(byte[] input, int offset, int length) {
        // A partly filled buffer is topped up first. If the input cannot fill it, the input is
        // appended below instead.
        if (checkCount > 0) {
            int space = 64 - checkCount;
            if (length >= space) {
                System.arraycopy(input, offset, resourceData, checkCount, space);
                sha1Block(resourceData, 0);
                checkCount = 0;
                offset += space;
                length -= space;
            }
        }
        while (length >= 64) {
            sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }
        // The remainder, under 64 bytes, waits for more input or for sha1Finish.
        System.arraycopy(input, offset, resourceData, checkCount, length);
        checkCount += length;
    }

    // ========== Java ME helpers ==========
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midletInstance).getCurrent() == null) {
            return null;
        }
        if (instanceCount < 1) {
            return null;
        }
        return Display.getDisplay(midletInstance).getCurrent();
    }

    public static long currentTime() {
        // Before stage 1 the clock reads 0, and openResource and currentDisplayable return null.
        return instanceCount < 1 ? 0L : System.currentTimeMillis();
    }

    public static InputStream openResource(Class owner, String path) {
        if (instanceCount >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(path);
            }
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    private void markStarted() {
        instanceCount++;
    }

    private static final int hashString(final String text) {
        byte[] bytes = text.getBytes();
        // Bytes are read last to first as signed values and mixed as hash * 147 XOR byte. Overflow
        // wraps silently.
        int hash = 147;
        try {
            int index = bytes.length;
            while (index > 0) {
                index--;
                hash = hash * 147 ^ bytes[index];
            }
            return hash;
        }
        catch (Exception ex) {
            return hash;
        }
    }

    // ========== Decryption ==========

    private byte[] decryptData(byte[] key, byte[] input) {
        int length = input.length;
        // Byte 0 is the format marker, bytes 1-7 salt the key, and the rest is RC4 data. 36 is the
        // smallest valid input: 8 header bytes, 8 bytes of size and marker, and a 20-byte digest.
        if (length < 36) {
            throw new IllegalArgumentException();
        }
        // First byte is the format marker
        if (input[0] != splashState) {
            throw new IllegalArgumentException();
        }

        // SHA1 hash of header and key gives the RC4 key
        initSha1();
        sha1Update(input, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] bs = sha1Digest();

        // RC4 decrypt the data
        initRc4Key(bs);
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(input, 8, decrypted, 0, length - 8);

        // SHA1 hash the decrypted data
        initSha1();
        sha1Update(input, 0, 8);
        // The digest covers the 8 plain header bytes plus every decrypted byte except the last 20.
        // Decrypted holds length - 8 bytes, so the stored digest starts at length - 28.
        sha1Update(decrypted, 0, length - 28);
        byte[] digest = sha1Digest();

        // Verify the trailing 20-byte SHA1 checksum
        for (int i = 0; i < 20; i++) {
            if (digest[i] != decrypted[length - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }

        // Read payload size and marker from the first 8 bytes
        int size = readIntBE(decrypted, 0);
        int marker = readIntBE(decrypted, 4);
        byte[] result = new byte[size];

        // A marker of -1 means the payload follows as is: length - 36 bytes after the size and
        // marker words. Every other marker is rejected.
        if (marker == -1) {
            System.arraycopy(decrypted, 8, result, 0, length - 36);
            return result;
        }

        throw new IllegalArgumentException();
    }

    private byte[] loadEncryptedData() {
        try {
            byte[] key = new byte[16];
            // The 16-byte key is the first 8 bytes of each decoded text. If either gives fewer
            // than 8 bytes, arraycopy throws and null is returned.
            System.arraycopy(decodeString("dc8ffg2g").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("6c786hf2").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static int readIntBE(byte[] input, final int offset) {
        return (input[offset] & 255) << 24 
            | (input[offset + 1] & 255) << 16 
            | (input[offset + 2] & 255) << 8 
            | (input[offset + 3] & 255);
    }

    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        char key = 0;
        for (int i = 0; i < chars.length; i++) {
            // Subtraction binds tighter than XOR, so each char becomes (c - 1) XOR its index. The
            // same char therefore decodes differently at each position.
            chars[i] = (char)(chars[i] - 1 ^ key++);
        }
        return new String(chars);
    }

    // ========== Core game methods ==========

    private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
        // Four black copies offset one pixel in each direction form an outline under the white
        // text.
        g.setColor(0);
        g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void finishStartup() throws Exception {
        ((contra3) midletInstance).init();
        ((contra3) midletInstance).show();
    }

    private void updateFrame() {
    }

    public GameCanvas(MIDlet midlet, int mode) {
        // The startup canvas uses 64 ms frames, and the 2048 limit gives 32 frames.
        runTimer = 64;
        startTime = 2048L;
        startStamp = 0L;
        midletInstance = midlet;
        loadAssets();
        Display.getDisplay(midletInstance).setCurrent(this);
    }

    /**
     * Starts the game thread.
     */
    public void startThread() {
        new Thread(this).start();
    }
}
