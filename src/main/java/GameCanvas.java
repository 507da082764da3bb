import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// Game screen state: display, timing, level, sprite, tile, sound and resource-loading fields.
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    /**
     * Public, so code outside this class can read or replace this graphics handle.
     */
    public DirectGraphics directGraphics;
    int level;
    int score;
    long lastTime;
    /**
     * Byte state fields hold -128 to 127; incrementing one past 127 wraps it to -128.
     */
    byte mode;
    boolean finished;
    boolean paused;
    boolean running;
    byte menuIndex;
    byte menuCount;
    int frameCounter;
    int tickCounter;
    byte subState;
    byte nextState;
    byte difficulty;
    boolean loaded;
    boolean gameStarted;
    int timer;
    int highScore;
    int bonusScore;
    byte continues;
    Image fontImage;
    Image[] images;
    Image hudImage;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages;
    Image logoImage;
    Image backgroundImage;
    Image bufferImage;
    Graphics bufferGraphics;
    Image mapImage;
    Graphics mapGraphics;
    int stage;
    int lives;
    int currentLevel;
    int eventIndex;
    int bossEntityIndex;
    int idleCounter;
    int effectBase;
    int eventCounter;
    int bestScore;
    int scrollX;
    int scrollY;
    boolean bossAwake;
    boolean bossActive;
    boolean levelComplete;
    boolean gameOver;
    byte hashA;
    byte hashB;
    byte[][] mapData;
    byte[][] mapFlags;
    short[] tileIndices;
    short[][] tileTable;
    short tileCount;
    int[] palette;
    boolean mapLoaded;
    int mapWidth;
    byte bossPhase;
    byte phase;
    int bossHealth;
    short bossTimer;
    short[] bossPath;
    boolean bossDefeated;
    boolean[] enemyActive;
    boolean[] enemyVisible;
    boolean[] enemyHit;
    boolean[] enemyDead;
    boolean active;
    short[] enemyHealth;
    byte enemyCount;
    byte[] enemyTypes;
    Image[] tileImages;
    byte[][] spriteFrames;
    byte[][][] animFrames;
    byte[][][] animOffsets;
    byte[][] collisionBoxes;
    byte[][] hitBoxes;
    int playerX;
    int playerY;
    int playerHealth;
    boolean playerFacingRight;
    int playerVelocityX;
    int playerVelocityY;
    int playerFrame;
    int playerAnim;
    boolean playerJumping;
    byte playerWeapon;
    boolean playerFiring;
    byte playerState;
    byte playerDirection;
    boolean invincible;
    /**
     * As a byte, this timer can count at most to 127 before wrapping negative.
     */
    byte invincibleTimer;
    byte shotDelay;
    byte shotCount;
    boolean hasShield;
    boolean onGround;
    boolean climbing;
    int deathTimer;
    byte respawnDelay;
    boolean dying;
    Image playerImage;
    byte[][] playerFrames;
    byte[][][] playerAnims;
    byte[][] playerBoxes;
    short[] playerOffsets;
    byte bulletCount;
    byte bulletType;
    byte bulletSpeed;
    byte[] bulletDirection;
    byte[] bulletLife;
    boolean[] bulletActive;
    boolean[] bulletHit;
    byte maxBullets;
    byte[] bulletTypes;
    boolean bulletsLoaded;
    byte weaponLevel;
    Image bulletImage;
    byte[] bulletFrameIds;
    byte[][] bulletFrames;
    byte[][] bulletBoxes;
    Image enemySheet;
    byte[] enemyFrameIds;
    byte[][] enemyFrames;
    byte[][] enemyBoxes;
    short[] enemyOffsets;
    Image bossImage;
    byte[] bossFrameIds;
    byte[][] bossFrames;
    byte[][] bossBoxes;
    byte[] bossAnimation;
    byte[] bossPartStates;
    Image itemImage;
    byte[] itemFrameIds;
    byte[][] itemFrames;
    byte[][] itemBoxes;
    byte[] itemTypes;
    byte[] itemStates;
    short[] itemPositions;
    int itemCount;
    Image explosionImage;
    byte[] explosionFrameIds;
    byte[][] explosionFrames;
    byte[][] explosionBoxes;
    byte[] explosionStates;
    Image effectImage;
    byte[] effectFrameIds;
    byte[][] effectFrames;
    byte[][] effectBoxes;
    byte[] effectStates;
    short[] effectX;
    short[] effectY;
    byte effectCount;
    byte maxEffects;
    byte[][] effectData;
    Image hudSheet;
    byte[] hudFrameIds;
    byte[][] hudFrames;
    byte[] hudStates;
    short[] hudX;
    short[] hudY;
    byte[][] textData;
    Image textImage;
    byte[] glyphWidths;
    byte[][] glyphFrames;
    short[] glyphOffsets;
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
     * Starts at 2 rather than the default 0, so every new canvas begins in that state.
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
}
