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
    int screenWidth;
    int screenHeight;
    int bonusScore;
    public DirectGraphics directGraphics;
    long lastTime;
    int viewX;
    int viewY;
    int timer;
    byte maxBullets;
    byte hudStates[];
    short effectY[];
    DataInputStream dataReader;
    boolean enemyActive[];
    boolean bulletActive[];
    short effectX[];
    int stage;
    int lives;
    int bestScore;
    boolean loaded;
    int itemCount;
    boolean bossDefeated;
    byte playerBoxes[][];
    short playerOffsets[];
    short itemPositions[];

    /**
     * Tests the box k..l by i1..j1 against the 240x224 screen when i == -1, or against bullet i.
     * Bullet kinds above 7 use a fixed 16x16 box around the bullet. Other kinds use the frame's
     * left, top, right and bottom offsets from playerBoxes[j].
     */
    public boolean collides(int i, int j, int k, int l, int i1, int j1) {
        if(i == -1)
            return intersects(k, l, i1, j1, stage, stage + 240, lives, lives + 224);
        if((playerOffsets[i * 4] >> 8) > 7)
            return intersects(k, l, i1, j1, playerOffsets[i * 4 + 2] - 8, playerOffsets[i * 4 + 2] + 8, playerOffsets[i * 4 + 3] - 8, playerOffsets[i * 4 + 3] + 8);
        else
            return intersects(k, l, i1, j1, playerOffsets[i * 4 + 2] + playerBoxes[j][(playerOffsets[i * 4] & 0xff) * 4 + 0], playerOffsets[i * 4 + 2] + playerBoxes[j][(playerOffsets[i * 4] & 0xff) * 4 + 2], playerOffsets[i * 4 + 3] + playerBoxes[j][(playerOffsets[i * 4] & 0xff) * 4 + 1], playerOffsets[i * 4 + 3] + playerBoxes[j][(playerOffsets[i * 4] & 0xff) * 4 + 3]);
    }

    public int checkHit(int i) {
        int j = 0;
        // Selects which playerBoxes table collides uses.
        if(bossDefeated)
            j = 1;
        // In stage 6 phase 3, once itemCount reaches 6, a screen-wide check hits nothing.
        if(i == -1 && hashA == 6 && hashB == 3 && itemCount == 6)
            return -1;
        // itemPositions holds 5 shorts per sprite: type and hit points, facing, animation and
        // frame, x, and y.
        for(int k = 0; k < 20; k++) {
            if((itemPositions[k * 5 + 0] & 0xff) <= 0)
                continue;
            // Kind 6 bullets pass through sprites. Bullet 0 clears the per-sprite flag, the other
            // bullets skip flagged sprites, and no index is returned for this kind.
            if(i != -1 && (playerOffsets[i * 4 + 0] >> 8) == 6) {
                if(i == 0)
                    bulletHit[k] = false;
                else
                if(bulletHit[k])
                    continue;
            }
            if(i != -1)
            {
                if(hashA == 6 && hashB == 1 && (itemPositions[k * 5 + 0] >> 8) == 12)
                    continue;
                if(hashA == 2 && enemyActive[i] != enemyHit[k])
                    continue;
                if(hashA == 5 && hashB == 1 && k == 0)
                    continue;
                if(hashA == 3 && hashB == 2 && (itemPositions[k * 5 + 0] >> 8) == 3)
                    continue;
            }
            int l;
            int i1;
            int k1;
            int l1;
            // Types 31 and up read frames from itemBoxes and boxes from itemTypes. All other
            // types use bossBoxes and bossAnimation.
            if((itemPositions[k * 5 + 0] >> 8) >= 31) {
                byte byte0 = itemBoxes[itemPositions[k * 5 + 2] >> 8][itemPositions[k * 5 + 2] & 0xff];
                l = itemPositions[k * 5 + 4] + itemTypes[byte0 * 4 + 1];
                l1 = itemPositions[k * 5 + 4] + itemTypes[byte0 * 4 + 3];
                // Facing values 6 to 18 use the frame box as stored. Any other facing mirrors it
                // about x, so the left and right offsets swap and change sign.
                if((itemPositions[k * 5 + 1] >> 8) >= 6 && (itemPositions[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = itemPositions[k * 5 + 3] + itemTypes[byte0 * 4 + 0];
                    k1 = itemPositions[k * 5 + 3] + itemTypes[byte0 * 4 + 2];
                } else
                {
                    i1 = itemPositions[k * 5 + 3] - itemTypes[byte0 * 4 + 2];
                    k1 = itemPositions[k * 5 + 3] - itemTypes[byte0 * 4 + 0];
                }
            } else
            {
                byte byte1 = bossBoxes[itemPositions[k * 5 + 2] >> 8][itemPositions[k * 5 + 2] & 0xff];
                l = itemPositions[k * 5 + 4] + bossAnimation[byte1 * 4 + 1];
                l1 = itemPositions[k * 5 + 4] + bossAnimation[byte1 * 4 + 3];
                if((itemPositions[k * 5 + 1] >> 8) >= 6 && (itemPositions[k * 5 + 1] >> 8) <= 18)
                {
                    i1 = itemPositions[k * 5 + 3] + bossAnimation[byte1 * 4 + 0];
                    k1 = itemPositions[k * 5 + 3] + bossAnimation[byte1 * 4 + 2];
                } else
                {
                    i1 = itemPositions[k * 5 + 3] - bossAnimation[byte1 * 4 + 2];
                    k1 = itemPositions[k * 5 + 3] - bossAnimation[byte1 * 4 + 0];
                }
            }
            if(collides(i, j, i1, k1, l, l1))
            {
                // A kind 7 bullet zeroes the hit points but keeps the type byte. Otherwise the sum
                // equals 3001 for stage 3, phase 0, sprite type 1, so only a screen-wide check (i
                // == -1) damages that sprite.
                if(i != -1 && (playerOffsets[i * 4 + 0] >> 8) == 7)
                    itemPositions[k * 5] &= 0xff00;
                else
                if(i == -1 || (itemPositions[k * 5 + 0] >> 8) + hashA * 1000 + hashB * 100 != 3001)
                if((hashA != 5 && hashA != 2) || hashB != 0 || k >= 5 || (itemPositions[k * 5 + 2] & 0xff) != 0)
                {
                    // The low byte holds hit points and was above zero here, so the decrement
                    // never borrows into the type byte. The flag stops later kind 6 bullets from
                    // hitting this sprite again until bullet 0 clears it.
                    itemPositions[k * 5]--;
                    bulletHit[k] = true;
                }
                if(i != -1 && (playerOffsets[i * 4 + 0] >> 8) != 6)
                    return itemPositions[k * 5 + 0] >> 8;
            }
        }

        return -1;
    }

    public int checkAttackHit(int i) {
        int j = 0;
        if(bossDefeated)
            j = 1;
        for(int k = 0; k < 20; k++) {
            int l = 0;
            int i1 = 0;
            int j1 = 0;
            int k1 = 0;
            // The kind is the high byte masked to 0..255. Kinds other than 4, 100, 101, 102 and
            // 110 are never hit.
            switch(effectX[k * 5 + 0] >> 8 & 0xff) {
            case 4:
                if((effectX[k * 5 + 0] & 0xff) == 0)
                    continue;
                byte byte0 = explosionBoxes[effectX[k * 5 + 2] >> 8][effectX[k * 5 + 2] & 0xff];
                l = effectX[k * 5 + 3] + explosionStates[byte0 * 4 + 0];
                i1 = effectX[k * 5 + 3] + explosionStates[byte0 * 4 + 2];
                j1 = effectX[k * 5 + 4] + explosionStates[byte0 * 4 + 1];
                k1 = effectX[k * 5 + 4] + explosionStates[byte0 * 4 + 3];
                break;

            case 100:
            case 102:
            case 110:
                if((effectX[k * 5 + 0] & 0xff) == 0)
                    continue;
                // falls through to the shared frame lookup

            case 101:
                // Kinds 100, 102 and 110 reach this point only with a non-zero state.
                if((effectX[k * 5 + 0] & 0xff) == 9)
                    continue;
                byte byte1 = effectBoxes[effectX[k * 5 + 2] >> 8][effectX[k * 5 + 2] & 0xff];
                l = effectX[k * 5 + 3] + effectStates[byte1 * 4 + 0];
                i1 = effectX[k * 5 + 3] + effectStates[byte1 * 4 + 2];
                j1 = effectX[k * 5 + 4] + effectStates[byte1 * 4 + 1];
                k1 = effectX[k * 5 + 4] + effectStates[byte1 * 4 + 3];
                break;

            default:
                continue;
            }
            if(collides(i, j, l, i1, j1, k1))
            {
                // 25865 is 0x6509, which keeps kind 101 in the high byte and sets state 9 in the
                // low byte. The check in case 101 then skips this slot from now on.
                if((effectX[k * 5 + 0] >> 8 & 0xff) == 101)
                    effectX[k * 5] = 25865;
                else
                    effectX[k * 5]--;
                if(i != -1)
                    return effectX[k * 5 + 0] >> 8 & 0xff;
            }
        }

        return -1;
    }

    public int checkItemHit(int i)
    {
        int j = 0;
        if(bossDefeated)
            j = 1;
        for(int k = 0; k < 5; k++)
            if(hudX[k * 4] != 0 && (hudX[k * 4 + 1] & 0xff) < 2 && collides(i, j, hudX[k * 4 + 2] + hudStates[(hudX[k * 4 + 1] & 0xff) * 4 + 0], hudX[k * 4 + 2] + hudStates[(hudX[k * 4 + 1] & 0xff) * 4 + 2], hudX[k * 4 + 3] + hudStates[(hudX[k * 4 + 1] & 0xff) * 4 + 1], hudX[k * 4 + 3] + hudStates[(hudX[k * 4 + 1] & 0xff) * 4 + 3]))
            {
                // Clearing the low byte and writing 0x600 + id + 2 leaves the state at id + 2,
                // which is at least 2, so the item is no longer collectable. For example, id 3
                // gives 0x605.
                hudX[k * 4] = (short)((hudX[k * 4 + 0] >> 8) << 8);
                hudX[k * 4 + 1] = (short)(0x600 + (hudX[k * 4 + 0] >> 8) + 2);
                if(i != -1)
                    return hudX[k * 4 + 0] >> 8;
            }

        return -1;
    }

    public int nextDirection(int i, int j, int k)
    {
        int l = directionSector(playerOffsets[i * 4 + 2], playerOffsets[i * 4 + 3], j, k);
        int i1 = 0;
        // Directions are sectors 0 to 23. A gap over 12 means the short way crosses 0, so the turn
        // wraps. For example, current 1 and target 22 turns to 0.
        int j1 = absolute(l - (playerOffsets[i * 4 + 1] & 0xff));
        if(j1 > 12)
        {
            if(l > (playerOffsets[i * 4 + 1] & 0xff))
                i1 = ((playerOffsets[i * 4 + 1] & 0xff) + 23) % 24;
            else
                i1 = ((playerOffsets[i * 4 + 1] & 0xff) + 1) % 24;
        } else
        if(j1 > 0)
        {
            if(l > (playerOffsets[i * 4 + 1] & 0xff))
                i1 = (playerOffsets[i * 4 + 1] & 0xff) + 1;
            else
                i1 = (playerOffsets[i * 4 + 1] & 0xff) - 1;
        } else
        {
            i1 = playerOffsets[i * 4 + 1] & 0xff;
        }
        return i1;
    }

    public int findNearestBullet(int i)
    {
        // Stage 3 phase 1 returns fixed sprite indices instead of searching.
        if(hashA == 3 && hashB == 1 && !bossActive)
            return 1;
        if(hashA == 3 && hashB == 1 && bossAwake)
            return 15;
        int j = -1;
        // Distance is Manhattan, measured from the sprite's unshifted x. In stage 3 phase 2,
        // sprite 0 of type 33 counts only at frame 2. In stage 3 phase 4, type 7 is never picked.
        for(int k = 0; k < 20; k++)
            if(itemPositions[k * 5] != 0 && (itemPositions[k * 5 + 0] & 0xff) > 0 && (hashA != 3 || (hashB != 2 || k != 0 || (itemPositions[0] >> 8) != 33 || (itemPositions[2] & 0xff) == 2) && (hashB != 4 || (itemPositions[k * 5 + 0] >> 8) != 7)))
                if(j == -1)
                    j = k;
                else
                if(absolute(itemPositions[k * 5 + 3] - playerOffsets[i * 4 + 2]) + absolute(itemPositions[k * 5 + 4] - playerOffsets[i * 4 + 3]) < absolute(itemPositions[j * 5 + 3] - playerOffsets[i * 4 + 2]) + absolute(itemPositions[j * 5 + 4] - playerOffsets[i * 4 + 3]))
                {
                    int l = itemPositions[k * 5 + 3];
                    short word0 = itemPositions[k * 5 + 4];
                    if(hashA == 1 && hashB == 0 && (itemPositions[k * 5 + 0] >> 8) == 8)
                        l += 16;
                    int i1 = directionSector(playerOffsets[i * 4 + 2], playerOffsets[i * 4 + 3], l, word0);
                    // A sector gap of 6 or less, or 18 or more, keeps the target within a quarter
                    // turn of the bullet's heading. Only closer candidates must pass this test;
                    // the first candidate found is kept whatever its direction.
                    if(absolute(i1 - (playerOffsets[i * 4 + 1] & 0xff)) <= 6 || absolute(i1 - (playerOffsets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestEnemy(int i)
    {
        int j = -1;
        for(int k = 0; k < 20; k++)
            if(effectX[k * 5] != 0 && (effectX[k * 5 + 0] & 0x80) == 0)
                if(j == -1)
                    j = k;
                else
                if(absolute(effectX[k * 5 + 3] - playerOffsets[i * 4 + 2]) + absolute(effectX[k * 5 + 4] - playerOffsets[i * 4 + 3]) < absolute(effectX[j * 5 + 3] - playerOffsets[i * 4 + 2]) + absolute(effectX[j * 5 + 4] - playerOffsets[i * 4 + 3]))
                {
                    int l = directionSector(playerOffsets[i * 4 + 2], playerOffsets[i * 4 + 3], effectX[k * 5 + 3], effectX[k * 5 + 4]);
                    if(absolute(l - (playerOffsets[i * 4 + 1] & 0xff)) <= 6 || absolute(l - (playerOffsets[i * 4 + 1] & 0xff)) >= 18)
                        j = k;
                }

        return j;
    }

    public int findNearestItem(int i)
    {
        int j = -1;
        for(int k = 0; k < 5; k++)
            if(hudX[k * 4] != 0 && (hudX[k * 4 + 1] & 0xff) < 2)
                if(j == -1)
                    j = k;
                else
                if(absolute(hudX[k * 4 + 2] - playerOffsets[i * 4 + 2]) + absolute(hudX[k * 4 + 3] - playerOffsets[i * 4 + 3]) < absolute(hudX[j * 4 + 2] - playerOffsets[i * 4 + 2]) + absolute(hudX[j * 4 + 3] - playerOffsets[i * 4 + 3]))
                {
                    int l = directionSector(playerOffsets[i * 4 + 2], playerOffsets[i * 4 + 3], hudX[k * 4 + 2], hudX[k * 4 + 3]);
                    if(absolute(l - (playerOffsets[i * 4 + 1] & 0xff)) <= 6 || absolute(l - (playerOffsets[i * 4 + 1] & 0xff)) >= 18)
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
        // When bossDefeated is set, bullet slots up to bulletActive.length are emptied. Otherwise
        // the first maxBullets slots get kind 10 (the first five) or kind 11, with direction byte
        // 6. Kinds above 7 use the fixed box in collides.
        for(int i = 0; i < bulletActive.length; i++)
        {
            bulletActive[i] = false;
            if(bossDefeated)
            {
                playerOffsets[i * 4] = 0;
                continue;
            }
            if(i >= maxBullets)
                break;
            if(i < 5)
                playerOffsets[i * 4] = 0xa00;
            else
                playerOffsets[i * 4] = 0xb00;
            playerOffsets[i * 4 + 1] = 0x806;
        }

        maxBullets = 0;
    }

    public void loadEvents()
    {
        // Reads the file named event plus the stage number, for example event3. The reads below
        // follow the file's order: the matrix, effectCount, maxEffects, then the short array.
        dataReader = openDataStream(new StringBuffer().append("event").append(hashA).toString());
        try
        {
            textData = readByteMatrix(1);
            // scale non-zero entries down to a half or two thirds, never below 1
            if(menuIndex != 2)
            {
                for(int i = 0; i < textData.length; i++)
                {
                    for(int j = 0; j < textData[i].length; j++)
                    {
                        if(textData[i][j] != 0)
                        {
                            int k;
                            // For example, 5 becomes 2 at menuIndex 0 and 3 at menuIndex 1. An
                            // entry of 1 becomes 0 and is raised back to 1.
                            if(menuIndex == 0)
                                k = textData[i][j] / 2;
                            else
                                k = textData[i][j] * 2 / 3;
                            if(k == 0)
                                textData[i][j] = 1;
                            else
                                textData[i][j] = (byte)k;
                        }
                    }
                }
            }
            effectCount = dataReader.readByte();
            maxEffects = dataReader.readByte();
            effectY = readShortArray();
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

    byte bulletCount;
    byte bulletType;
    boolean bossAwake;
    byte bulletSpeed;
    boolean enemyHit[];
    byte explosionStates[];
    byte effectBoxes[][];
    short hudX[];
    byte bossAnimation[];
    byte effectStates[];
    byte effectCount;
    byte maxEffects;
    byte bossBoxes[][];
    byte menuIndex;
    byte textData[][];
    boolean bulletHit[];
    byte explosionBoxes[][];
    byte itemBoxes[][];
    byte hashB;
    boolean gameStarted;
    byte hashA;
    boolean bossActive;
    byte itemTypes[];
}
