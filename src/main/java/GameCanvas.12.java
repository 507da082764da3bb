import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

// Hit and target searches for bullets against sprites, attacks and items, plus loading of a stage's event data.
// Used here, declared elsewhere in the class:
//   public int directionSector(int i, int i1, int i2, int i3)
//   public int absolute(int i)
//   public byte[][] readByteMatrix(int i)
//   public short[] readShortArray()
//   public DataInputStream openDataStream(String s)
//   public void closeDataStream()
//   public boolean intersects(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
class GameCanvas extends FullCanvas implements Runnable {
    int mode;
    int step;
    int counter;
    public DirectGraphics directGraphics;
    long lastTime;
    int offsetX;
    int offsetY;
    int goalX;
    byte bossPhase;
    byte itemOffsets[];
    short eventData[];
    DataInputStream eventStream;
    boolean enemyAlive[];
    boolean active3[];
    short projectiles[];
    int cameraX;
    int cameraY;
    int goalY;
    boolean gameOver3;
    int bossDefeatCount;
    boolean active;
    byte bulletOffsets[][];
    short bullets[];
    short spriteState[];

    /**
     * Tests the box k..l by i1..j1 against the 240x224 screen when i == -1, or against bullet i.
     * Bullet kinds above 7 use a fixed 16x16 box around the bullet. Other kinds use the frame's
     * left, top, right and bottom offsets from bulletOffsets[j].
     */
    public boolean collides(int i, int j, int k, int l, int i1, int j1) {
        if(i == -1)
            return intersects(k, l, i1, j1, cameraX, cameraX + 240, cameraY, cameraY + 224);
        if((bullets[i * 4] >> 8) > 7)
            return intersects(k, l, i1, j1, bullets[i * 4 + 2] - 8, bullets[i * 4 + 2] + 8, bullets[i * 4 + 3] - 8, bullets[i * 4 + 3] + 8);
        else
            return intersects(k, l, i1, j1, bullets[i * 4 + 2] + bulletOffsets[j][(bullets[i * 4] & 0xff) * 4 + 0], bullets[i * 4 + 2] + bulletOffsets[j][(bullets[i * 4] & 0xff) * 4 + 2], bullets[i * 4 + 3] + bulletOffsets[j][(bullets[i * 4] & 0xff) * 4 + 1], bullets[i * 4 + 3] + bulletOffsets[j][(bullets[i * 4] & 0xff) * 4 + 3]);
    }

    public int checkHit(int i) {
        int j = 0;
        // Selects which bulletOffsets table collides uses.
        if(active)
            j = 1;
        // In stage 6 phase 3, once bossDefeatCount reaches 6, a screen-wide check hits nothing.
        if(i == -1 && stage == 6 && phase == 3 && bossDefeatCount == 6)
            return -1;
        // spriteState holds 5 shorts per sprite: type and hit points, facing, animation and frame,
        // x, and y.
        for(int k = 0; k < 20; k++) {
            if((spriteState[k * 5 + 0] & 0xff) <= 0)
                continue;
            // Kind 6 bullets pass through sprites. Bullet 0 clears the per-sprite flag, the other
            // bullets skip flagged sprites, and no index is returned for this kind.
            if(i != -1 && (bullets[i * 4 + 0] >> 8) == 6) {
                if(i == 0)
                    buttonPressed[k] = false;
                else
                if(buttonPressed[k])
                    continue;
            }
            if(i != -1)
            {
                if(stage == 6 && phase == 1 && (spriteState[k * 5 + 0] >> 8) == 12)
                    continue;
                if(stage == 2 && enemyAlive[i] != cellBlocked2[k])
                    continue;
                if(stage == 5 && phase == 1 && k == 0)
                    continue;
                if(stage == 3 && phase == 2 && (spriteState[k * 5 + 0] >> 8) == 3)
                    continue;
            }
            int l;
            int i1;
            int k1;
            int l1;
            // Types 31 and up read frames from altPathSteps and boxes from bossExtraA. All other
            // types use pathTable and animData.
            if((spriteState[k * 5 + 0] >> 8) >= 31) {
                byte byte0 = altPathSteps[spriteState[k * 5 + 2] >> 8][spriteState[k * 5 + 2] & 0xff];
                l = spriteState[k * 5 + 4] + bossExtraA[byte0 * 4 + 1];
                l1 = spriteState[k * 5 + 4] + bossExtraA[byte0 * 4 + 3];
                // Facing values 6 to 18 use the frame box as stored. Any other facing mirrors it
                // about x, so the left and right offsets swap and change sign.
                if((spriteState[k * 5 + 1] >> 8) >= 6 && (spriteState[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = spriteState[k * 5 + 3] + bossExtraA[byte0 * 4 + 0];
                    k1 = spriteState[k * 5 + 3] + bossExtraA[byte0 * 4 + 2];
                } else
                {
                    i1 = spriteState[k * 5 + 3] - bossExtraA[byte0 * 4 + 2];
                    k1 = spriteState[k * 5 + 3] - bossExtraA[byte0 * 4 + 0];
                }
            } else
            {
                byte byte1 = pathTable[spriteState[k * 5 + 2] >> 8][spriteState[k * 5 + 2] & 0xff];
                l = spriteState[k * 5 + 4] + animData[byte1 * 4 + 1];
                l1 = spriteState[k * 5 + 4] + animData[byte1 * 4 + 3];
                if((spriteState[k * 5 + 1] >> 8) >= 6 && (spriteState[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = spriteState[k * 5 + 3] + animData[byte1 * 4 + 0];
                    k1 = spriteState[k * 5 + 3] + animData[byte1 * 4 + 2];
                } else
                {
                    i1 = spriteState[k * 5 + 3] - animData[byte1 * 4 + 2];
                    k1 = spriteState[k * 5 + 3] - animData[byte1 * 4 + 0];
                }
            }
            if(collides(i, j, i1, k1, l, l1))
            {
                // A kind 7 bullet zeroes the hit points but keeps the type byte. Otherwise the sum
                // equals 3001 for stage 3, phase 0, sprite type 1, so only a screen-wide check (i
                // == -1) damages that sprite.
                if(i != -1 && (bullets[i * 4 + 0] >> 8) == 7)
                    spriteState[k * 5] &= 0xff00;
                else
                if(i == -1 || (spriteState[k * 5 + 0] >> 8) + stage * 1000 + phase * 100 != 3001)
                if((stage != 5 && stage != 2) || phase != 0 || k >= 5 || (spriteState[k * 5 + 2] & 0xff) != 0)
                {
                    // The low byte holds hit points and was above zero here, so the decrement
                    // never borrows into the type byte. The flag stops later kind 6 bullets from
                    // hitting this sprite again until bullet 0 clears it.
                    spriteState[k * 5]--;
                    buttonPressed[k] = true;
                }
                if(i != -1 && (bullets[i * 4 + 0] >> 8) != 6)
                    return spriteState[k * 5 + 0] >> 8;
            }
        }

        return -1;
    }

    public int checkAttackHit(int i) {
        int j = 0;
        if(active)
            j = 1;
        for(int k = 0; k < 20; k++) {
            int l = 0;
            int i1 = 0;
            int j1 = 0;
            int k1 = 0;
            // The kind is the high byte masked to 0..255. Kinds other than 4, 100, 101, 102 and
            // 110 are never hit.
            switch(projectiles[k * 5 + 0] >> 8 & 0xff) {
            case 4:
                if((projectiles[k * 5 + 0] & 0xff) == 0)
                    continue;
                byte byte0 = attackFrames[projectiles[k * 5 + 2] >> 8][projectiles[k * 5 + 2] & 0xff];
                l = projectiles[k * 5 + 3] + attackOffsets[byte0 * 4 + 0];
                i1 = projectiles[k * 5 + 3] + attackOffsets[byte0 * 4 + 2];
                j1 = projectiles[k * 5 + 4] + attackOffsets[byte0 * 4 + 1];
                k1 = projectiles[k * 5 + 4] + attackOffsets[byte0 * 4 + 3];
                break;

            case 100:
            case 102:
            case 110:
                if((projectiles[k * 5 + 0] & 0xff) == 0)
                    continue;
                // falls through to the shared frame lookup

            case 101:
                // Kinds 100, 102 and 110 reach this point only with a non-zero state.
                if((projectiles[k * 5 + 0] & 0xff) == 9)
                    continue;
                byte byte1 = effectFrames2[projectiles[k * 5 + 2] >> 8][projectiles[k * 5 + 2] & 0xff];
                l = projectiles[k * 5 + 3] + enemyBulletFrameExtra[byte1 * 4 + 0];
                i1 = projectiles[k * 5 + 3] + enemyBulletFrameExtra[byte1 * 4 + 2];
                j1 = projectiles[k * 5 + 4] + enemyBulletFrameExtra[byte1 * 4 + 1];
                k1 = projectiles[k * 5 + 4] + enemyBulletFrameExtra[byte1 * 4 + 3];
                break;

            default:
                continue;
            }
            if(collides(i, j, l, i1, j1, k1))
            {
                // 25865 is 0x6509, which keeps kind 101 in the high byte and sets state 9 in the
                // low byte. The check in case 101 then skips this slot from now on.
                if((projectiles[k * 5 + 0] >> 8 & 0xff) == 101)
                    projectiles[k * 5] = 25865;
                else
                    projectiles[k * 5]--;
                if(i != -1)
                    return projectiles[k * 5 + 0] >> 8 & 0xff;
            }
        }

        return -1;
    }

    public int checkItemHit(int i)
    {
        int j = 0;
        if(active)
            j = 1;
        for(int k = 0; k < 5; k++)
            if(effects[k * 4] != 0 && (effects[k * 4 + 1] & 0xff) < 2 && collides(i, j, effects[k * 4 + 2] + itemOffsets[(effects[k * 4 + 1] & 0xff) * 4 + 0], effects[k * 4 + 2] + itemOffsets[(effects[k * 4 + 1] & 0xff) * 4 + 2], effects[k * 4 + 3] + itemOffsets[(effects[k * 4 + 1] & 0xff) * 4 + 1], effects[k * 4 + 3] + itemOffsets[(effects[k * 4 + 1] & 0xff) * 4 + 3]))
            {
                // Clearing the low byte and writing 0x600 + id + 2 leaves the state at id + 2,
                // which is at least 2, so the item is no longer collectable. For example, id 3
                // gives 0x605.
                effects[k * 4] = (short)((effects[k * 4 + 0] >> 8) << 8);
                effects[k * 4 + 1] = (short)(0x600 + (effects[k * 4 + 0] >> 8) + 2);
                if(i != -1)
                    return effects[k * 4 + 0] >> 8;
            }

        return -1;
    }

    public int nextDirection(int i, int j, int k)
    {
        int l = directionSector(bullets[i * 4 + 2], bullets[i * 4 + 3], j, k);
        int i1 = 0;
        // Directions are sectors 0 to 23. A gap over 12 means the short way crosses 0, so the turn
        // wraps. For example, current 1 and target 22 turns to 0.
        int j1 = absolute(l - (bullets[i * 4 + 1] & 0xff));
        if(j1 > 12)
        {
            if(l > (bullets[i * 4 + 1] & 0xff))
                i1 = ((bullets[i * 4 + 1] & 0xff) + 23) % 24;
            else
                i1 = ((bullets[i * 4 + 1] & 0xff) + 1) % 24;
        } else
        if(j1 > 0)
        {
            if(l > (bullets[i * 4 + 1] & 0xff))
                i1 = (bullets[i * 4 + 1] & 0xff) + 1;
            else
                i1 = (bullets[i * 4 + 1] & 0xff) - 1;
        } else
        {
            i1 = bullets[i * 4 + 1] & 0xff;
        }
        return i1;
    }

    public int findNearestBullet(int i)
    {
        // Stage 3 phase 1 returns fixed sprite indices instead of searching.
        if(stage == 3 && phase == 1 && !canAttack)
            return 1;
        if(stage == 3 && phase == 1 && gameOver)
            return 15;
        int j = -1;
        // Distance is Manhattan, measured from the sprite's unshifted x. In stage 3 phase 2,
        // sprite 0 of type 33 counts only at frame 2. In stage 3 phase 4, type 7 is never picked.
        for(int k = 0; k < 20; k++)
            if(spriteState[k * 5] != 0 && (spriteState[k * 5 + 0] & 0xff) > 0 && (stage != 3 || (phase != 2 || k != 0 || (spriteState[0] >> 8) != 33 || (spriteState[2] & 0xff) == 2) && (phase != 4 || (spriteState[k * 5 + 0] >> 8) != 7)))
                if(j == -1)
                    j = k;
                else
                if(absolute(spriteState[k * 5 + 3] - bullets[i * 4 + 2]) + absolute(spriteState[k * 5 + 4] - bullets[i * 4 + 3]) < absolute(spriteState[j * 5 + 3] - bullets[i * 4 + 2]) + absolute(spriteState[j * 5 + 4] - bullets[i * 4 + 3]))
                {
                    int l = spriteState[k * 5 + 3];
                    short word0 = spriteState[k * 5 + 4];
                    if(stage == 1 && phase == 0 && (spriteState[k * 5 + 0] >> 8) == 8)
                        l += 16;
                    int i1 = directionSector(bullets[i * 4 + 2], bullets[i * 4 + 3], l, word0);
                    // A sector gap of 6 or less, or 18 or more, keeps the target within a quarter
                    // turn of the bullet's heading. Only closer candidates must pass this test;
                    // the first candidate found is kept whatever its direction.
                    if(absolute(i1 - (bullets[i * 4 + 1] & 0xff)) <= 6 || absolute(i1 - (bullets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestEnemy(int i)
    {
        int j = -1;
        for(int k = 0; k < 20; k++)
            if(projectiles[k * 5] != 0 && (projectiles[k * 5 + 0] & 0x80) == 0)
                if(j == -1)
                    j = k;
                else
                if(absolute(projectiles[k * 5 + 3] - bullets[i * 4 + 2]) + absolute(projectiles[k * 5 + 4] - bullets[i * 4 + 3]) < absolute(projectiles[j * 5 + 3] - bullets[i * 4 + 2]) + absolute(projectiles[j * 5 + 4] - bullets[i * 4 + 3]))
                {
                    int l = directionSector(bullets[i * 4 + 2], bullets[i * 4 + 3], projectiles[k * 5 + 3], projectiles[k * 5 + 4]);
                    if(absolute(l - (bullets[i * 4 + 1] & 0xff)) <= 6 || absolute(l - (bullets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestItem(int i)
    {
        int j = -1;
        for(int k = 0; k < 5; k++)
            if(effects[k * 4] != 0 && (effects[k * 4 + 1] & 0xff) < 2)
                if(j == -1)
                    j = k;
                else
                if(absolute(effects[k * 4 + 2] - bullets[i * 4 + 2]) + absolute(effects[k * 4 + 3] - bullets[i * 4 + 3]) < absolute(effects[j * 4 + 2] - bullets[i * 4 + 2]) + absolute(effects[j * 4 + 3] - bullets[i * 4 + 3]))
                {
                    int l = directionSector(bullets[i * 4 + 2], bullets[i * 4 + 3], effects[k * 4 + 2], effects[k * 4 + 3]);
                    if(absolute(l - (bullets[i * 4 + 1] & 0xff)) <= 6 || absolute(l - (bullets[i * 4 + 1] & 0xff)) >= 18)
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

    public void resetObjects()
    {
        // When active, bullet slots up to active3.length are emptied. Otherwise the first
        // bossPhase slots get kind 10 (the first five) or kind 11, with direction byte 6. Kinds
        // above 7 use the fixed box in collides.
        for(int i = 0; i < active3.length; i++)
        {
            active3[i] = false;
            if(active)
            {
                bullets[i * 4] = 0;
                continue;
            }
            if(i >= bossPhase)
                break;
            if(i < 5)
                bullets[i * 4] = 0xa00;
            else
                bullets[i * 4] = 0xb00;
            bullets[i * 4 + 1] = 0x806;
        }

        bossPhase = 0;
    }

    public void loadEvents()
    {
        // Reads the file named event plus the stage number, for example event3. The reads below
        // follow the file's order: the matrix, cursor x, cursor y, then the short array.
        eventStream = openDataStream(new StringBuffer().append("event").append(stage).toString());
        try
        {
            levelTable = readByteMatrix(1);
            // scale non-zero entries down to a half or two thirds, never below 1
            if(scaleMode != 2)
            {
                for(int i = 0; i < levelTable.length; i++)
                {
                    for(int j = 0; j < levelTable[i].length; j++)
                    {
                        if(levelTable[i][j] != 0)
                        {
                            int k;
                            // For example, 5 becomes 2 in mode 0 and 3 in mode 1. An entry of 1
                            // becomes 0 and is raised back to 1.
                            if(scaleMode == 0)
                                k = levelTable[i][j] / 2;
                            else
                                k = levelTable[i][j] * 2 / 3;
                            if(k == 0)
                                levelTable[i][j] = 1;
                            else
                                levelTable[i][j] = (byte)k;
                        }
                    }
                }
            }
            cursorX = eventStream.readByte();
            cursorY = eventStream.readByte();
            eventData = readShortArray();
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

    byte curStage;
    byte eventIndex;
    boolean gameOver;
    byte currentLevel;
    boolean cellBlocked2[];
    byte attackOffsets[];
    byte effectFrames2[][];
    short effects[];
    byte animData[];
    byte enemyBulletFrameExtra[];
    byte cursorX;
    byte cursorY;
    byte pathTable[][];
    byte scaleMode;
    byte levelTable[][];
    boolean buttonPressed[];
    byte attackFrames[][];
    byte altPathSteps[][];
    byte phase;
    boolean running;
    byte stage;
    boolean canAttack;
    byte bossExtraA[];
}
