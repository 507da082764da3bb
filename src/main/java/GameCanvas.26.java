import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    int viewX;
    public DirectGraphics directGraphics;
    int level;
    int score;
    byte mode;
    boolean paused;
    byte menuIndex;
    int frameCounter;
    int tickCounter;
    int timer;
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
    Image itemImage;
    byte[] itemFrameIds;
    byte[][] itemFrames;
    byte[][] itemBoxes;
    byte[] itemTypes;
    /**
     * Twenty object slots of five shorts each. Word 0 holds the type in the high byte and hit
     * points in the low byte, and a zero word marks a free slot. Word 1 holds an angle in the high
     * byte, which is fed to cosine, and a per-frame counter in the low byte. Word 2 holds the
     * animation in the high byte and the frame index in the low byte. Words 3 and 4 are x and y.
     */
    short[] itemPositions;
    int itemCount;
    short[] effectX;
    byte[][] textData;

    public void updateObjects() {
        for (int slot = 0; slot < 20; slot++) {
            if (itemPositions[slot * 5] != 0) {
                // This increments the whole word, so a counter past 255 carries into the angle
                // byte. Handlers that clear the counter with &= 0xff00 keep that from happening.
                itemPositions[slot * 5 + 1]++;
                // object code: type + hashA * 1000 + hashB * 100
                int code = (itemPositions[slot * 5 + 0] >> 8) + hashA * 1000 + hashB * 100;
                if ((!hasShield && playerWeapon == 0 || playerFiring) && (itemPositions[slot * 5 + 0] & 0xff) > 0 && isValidKey(code)) {
                    byte frame;
                    byte[] hitboxes;
                    if (itemPositions[slot * 5 + 0] >> 8 >= 31) {
                        frame = itemBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xff];
                        hitboxes = this.itemTypes;
                    } else {
                        frame = bossBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xff];
                        hitboxes = bossAnimation;
                    }
                    int facing;
                    if (cosine(itemPositions[slot * 5 + 1] >> 8) <= 0) {
                        facing = 1;
                    } else {
                        facing = -1;
                    }
                    // Hitboxes are four bytes per frame. Bytes 0 and 2 give the horizontal extent
                    // and bytes 1 and 3 the vertical one. With facing -1 the horizontal pair is
                    // swapped and negated, which mirrors the box about the object's x. For
                    // example, with x 100 and bytes 0 and 2 at -4 and 12, facing 1 spans 96..112
                    // and facing -1 spans 88..104.
                    if (checkRectCollision(itemPositions[slot * 5 + 3] + hitboxes[frame * 4 + 1 - facing] * facing, itemPositions[slot * 5 + 3] + hitboxes[frame * 4 + 1 + facing] * facing,
                            itemPositions[slot * 5 + 4] + hitboxes[frame * 4 + 1], itemPositions[slot * 5 + 4] + hitboxes[frame * 4 + 3])) {
                        // In world 2, contact counts only when the player and the object are on
                        // the same depth layer: state 1 with the object behind, or state 0 with it
                        // in front. Elsewhere, codes 3005 and 3007 never hurt. A 3007 is picked up
                        // instead if nothing is carried.
                        if (hashA == 2 && (playerState == 1 && enemyHit[slot] || playerState == 0 && !enemyHit[slot]) || hashA != 2 && code != 3005 && code != 3007) {
                            // While invincible, contact drains one hit point from the object
                            // instead of hurting the player.
                            if (playerFiring) {
                                itemPositions[slot * 5]--;
                            } else {
                                beginDying();
                            }
                        } else if (respawnDelay == -1 && !hasShield && code == 3007) {
                            respawnDelay = (byte) slot;
                            if (playerX != 8463) {
                                playerX = 12306;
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
                        if ((itemPositions[slot * 5 + 0] & 0xff) == 0) {
                            itemPositions[slot * 5] = 4864;
                            itemPositions[slot * 5 + 2] = 4608;
                            addScore(1500);
                        }
                    case 1009:
                        itemPositions[slot * 5 + 1] &= 0xff00;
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
                        if ((itemPositions[10] & 0xff) != textData[hashB][5]) {
                            itemPositions[10] = (short) ((itemPositions[10] >> 8 << 8) + textData[hashB][5]);
                        }
                    case 1307:
                        // Word 40 is slot 8's type word. Zeroing it frees that slot once its hit
                        // points reach 0, so the burst and the 1000 points happen once.
                        if ((itemPositions[40] & 0xff) == 0 && slot == 8) {
                            itemPositions[40] = 0;
                            addSpriteSlot(5, itemPositions[slot * 5 + 3] - 28, itemPositions[slot * 5 + 4] - 64, 0, 0);
                            addScore(1000);
                        }
                    case 1310:
                        itemPositions[slot * 5 + 1] &= 0xff00;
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
                        if ((itemPositions[slot * 5 + 1] & 0xff) == 2) {
                            itemPositions[slot * 5 + 2]++;
                            continue;
                        }
                        if ((itemPositions[slot * 5 + 1] & 0xff) == 8) {
                            itemPositions[slot * 5 + 1] &= 0xff00;
                            itemPositions[slot * 5 + 2] &= 0xff00;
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
                        itemPositions[slot * 5] = 276;
                        itemPositions[slot * 5 + 1] &= 0xff00;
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
                        itemPositions[slot * 5 + 2] ^= 1;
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
                        // the camera's tile row (8-pixel tiles, effectBase / 8 tiles per row), and
                        // frees the slot.
                        if ((itemPositions[slot * 5 + 0] & 0xff) == 0) {
                            for (int part = 7; part < 17; part++) {
                                addSpriteSlot(5, itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4], part, 8);
                            }
                            bossAwake = false;
                            for (int row = 0; row < 22; row++) {
                                mapFlags[3][effectBase / 8 * (lives / 8 + row)] = 0;
                            }
                            itemPositions[slot * 5] = 0;
                            continue;
                        }
                        itemPositions[slot * 5 + 1] &= 0xff00;
                        break;
                    case 3401:
                        // Adding 256 raises the type by one, so 3401 runs as 3402 on the next
                        // frame. 3072 sets the angle byte to 12 with a zero counter, and 257
                        // raises both animation and frame by one.
                        if (bossAwake) {
                            itemPositions[slot * 5] += 256;
                            itemPositions[slot * 5 + 1] = 3072;
                            itemPositions[slot * 5 + 2] += 257;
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
                        if ((itemPositions[slot * 5 + 1] & 0xff) == 1) {
                            itemPositions[slot * 5 + 1] += nextRandomLimit(3) + 4;
                        } else {
                            itemPositions[slot * 5 + 1]--;
                        }
                        // x moves 4 pixels per unit left in the counter.
                        itemPositions[slot * 5 + 3] += (itemPositions[slot * 5 + 1] & 0xff) * 4;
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
                        if ((itemPositions[slot * 5 + 1] & 0xff) > 5) {
                            itemPositions[slot * 5] = 0;
                            addSpriteSlot(5, itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4] - 8, 0, 0);
                            break;
                        }
                        itemPositions[slot * 5 + 3] -= cosine(itemPositions[slot * 5 + 1] >> 8) * 2 / 1000;
                        itemPositions[slot * 5 + 4] -= 8;
                        break;
                }
                // Only types below 31 wrap here, checked against bossBoxes. Shared types
                // are not wrapped in this method.
                if (itemPositions[slot * 5] != 0 && itemPositions[slot * 5 + 0] >> 8 < 31
                        && (itemPositions[slot * 5 + 2] & 0xff) >= bossBoxes[itemPositions[slot * 5 + 2] >> 8].length) {
                    itemPositions[slot * 5 + 2] &= 0xff00;
                }
                // remove objects that left the visible area
                if (itemPositions[slot * 5 + 3] > stage + 240 + 16 || itemPositions[slot * 5 + 3] < stage - 16 || itemPositions[slot * 5 + 4] > lives + 224 + 16
                        || itemPositions[slot * 5 + 4] < lives - 16) {
                    // Losing a carried object releases it and sets a 10-frame hurt cooldown. If
                    // playerX is 8463 the player state becomes 7, otherwise playerVelocityY drops
                    // by 16.
                    if (slot == respawnDelay) {
                        if (playerX == 8463) {
                            playerState = 7;
                        } else {
                            playerVelocityY -= 16;
                        }
                        playerWeapon = 10;
                        respawnDelay = -1;
                    } else if (hashA == 4 && hashB == 0 && (itemPositions[slot * 5 + 0] >> 8 == 5 || itemPositions[slot * 5 + 0] >> 8 == 6)) {
                        itemCount--;
                    }
                    itemPositions[slot * 5] = 0;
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
            if (hashA == 2) {
                int result = classifyMove(tile, wrapAngle(direction), x, y, enemyHit[slot] ? 1 : 0);
                if (result == 0) {
                    return false;
                }
                if (result == 2) {
                    enemyHit[slot] = false;
                } else if (result == 3) {
                    enemyHit[slot] = true;
                }
            }
            return true;
        }
        return false;
    }

    public void drawObjects(Graphics graphics) {
        for (int i = 0; i < 20; i++) {
            // The back layer is drawn into mapGraphics just before slot i. Objects in lower
            // slots are drawn before it, and this slot and later ones after it.
            if (hashA == 1 && i == 8 || hashA == 4 && hashB >= 3 && i == 0 || hashA == 6 && hashB == 4 && i == 0) {
                drawParticles(mapGraphics);
            }
            if (itemPositions[i * 5] != 0) {
                // In world 2 with layered drawing (levelComplete), objects whose enemyHit flag
                // equals active are skipped in this pass.
                if (hashA == 2 && levelComplete && active == enemyHit[i]) {
                    continue;
                }
                Image sheet;
                byte[] clips;
                byte[] parts;
                if (itemPositions[i * 5 + 0] >> 8 >= 31) {
                    sheet = this.itemImage;
                    clips = this.itemFrameIds;
                    parts = itemFrames[itemBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xff]];
                } else {
                    sheet = bossImage;
                    // In world 3, stage 4, slot 0 takes its pixels from the shared sheet but keeps
                    // the object clips and frames.
                    if (hashA == 3 && hashB == 4 && i == 0) {
                        sheet = this.itemImage;
                    }
                    clips = bossFrameIds;
                    parts = bossFrames[bossBoxes[itemPositions[i * 5 + 2] >> 8][itemPositions[i * 5 + 2] & 0xff]];
                }
                // Frame data is triples of clip index, x offset and y offset. Clips are four
                // bytes: source x and y, read unsigned, then width and height.
                for (int part = 0; part < parts.length / 3; part++) {
                    int clip = parts[part * 3] * 4;
                    int x = (itemPositions[i * 5 + 3] - stage) * 1 + parts[part * 3 + 1];
                    int y = (itemPositions[i * 5 + 4] - lives) * 1 + parts[part * 3 + 2];
                    // A positive cosine draws the part mirrored about the object's x. For example,
                    // at screen x 50 with offset 4 and width 10, the unmirrored part covers 54..63
                    // and the mirrored one 36..45. In world 6, stage 3, types above 5 stay
                    // unmirrored while more than 4 enemies remain.
                    if (cosine(itemPositions[i * 5 + 1] >> 8) > 0 && (hashA != 6 || hashB != 3 || itemPositions[i * 5 + 0] >> 8 <= 5 || itemCount <= 4)) {
                        drawDirect(graphics, sheet, clips[clip + 0] & 0xff, clips[clip + 1] & 0xff, clips[clip + 2], clips[clip + 3], 2,
                                x - (clips[clip + 2] + parts[part * 3 + 1] * 2), y, 0);
                    } else {
                        // Unmirrored parts are drawn by clipping to the part's rectangle and
                        // shifting the whole sheet so the source corner lands at x, y.
                        graphics.setClip(x, y, clips[clip + 2] & 0xff, clips[clip + 3] & 0xff);
                        graphics.drawImage(sheet, x - (clips[clip + 0] & 0xff), y - (clips[clip + 1] & 0xff), 0);
                        // These cases also draw the mirrored copy, so the part appears in both
                        // orientations.
                        if (hashA == 6 && hashB == 3 && itemPositions[i * 5 + 0] >> 8 == 31 && part < 2
                                || hashA == 3 && hashB == 4 && !levelComplete && itemPositions[i * 5 + 0] >> 8 == 6) {
                            drawDirect(graphics, sheet, clips[clip + 0] & 0xff, clips[clip + 1] & 0xff, clips[clip + 2], clips[clip + 3], 2,
                                    x - (clips[clip + 2] + parts[part * 3 + 1] * 2), y, 0);
                        }
                    }
                }
                // Restores the full-screen clip, which the unmirrored path narrows.
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            // The overlay goes right after slot 0, so slots 1 to 19 are drawn over it.
            if (i == 0 && hashA == 6 && (hashB == 1 || hashB == 2)) {
                drawLayer(graphics, 0);
            }
        }
    }

    /**
     * Returns the first free slot, one whose type word is 0, or -1 when all 20 are in use. Both
     * counter bytes start at 0.
     */
    public int addEffect(int type, int x, int y, int first, int second, byte life) {
        for (int slot = 0; slot < 20; slot++) {
            if (effectX[slot * 5] == 0) {
                // Masking keeps a zero or negative life from borrowing from the type byte. For
                // example, life -1 is stored as 255 under the same type.
                if (life <= 0) {
                    effectX[slot * 5] = (short) ((type << 8) + (life & 0xff));
                } else {
                    effectX[slot * 5] = (short) ((type << 8) + life);
                }
                effectX[slot * 5 + 1] = (short) (first << 8);
                effectX[slot * 5 + 2] = (short) (second << 8);
                effectX[slot * 5 + 3] = (short) x;
                effectX[slot * 5 + 4] = (short) y;
                return slot;
            }
        }
        return -1;
    }
}
