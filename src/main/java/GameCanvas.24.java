import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

    // =========================================================
    // GameCanvas - 游戏画面与逻辑
    // =========================================================
class GameCanvas extends FullCanvas implements Runnable {
    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int level;
    int score;
    boolean paused;
    byte menuIndex;
    int stage;
    int lives;
    byte hashB;
    int playerX;
    int playerVelocityX;
    int playerVelocityY;
    boolean[] bulletActive;
    byte maxBullets;
    byte[] bulletTypes;
    boolean bulletsLoaded;
    byte weaponLevel;
    Image bulletImage;
    // 5 shorts per sprite: [1] low byte = timer, high byte = direction (0..23); [3] = x, [4] = y
    short[] itemPositions;
    int itemCount;

    public void updateParticle(int idx) {
        byte s0 = (byte)(itemPositions[idx * 5 + 0] & 0xFF);

        if (s0 == 0) {
            // 15 is the value this branch writes, so the 8000 bonus and the wipe of the other
            // slots happen only once.
            if (itemCount < 15 && itemCount >= 0) {
                addScore(8000);
                itemCount = 15;
                itemPositions[idx * 5 + 1] &= 0xFF00;
                itemPositions[idx * 5 + 2] = 0;
                // 清除其他所有精灵
                for (int i = 0; i < 20; i++) {
                    if (i != idx && itemPositions[i * 5] != 0) {
                        addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 0, 0);
                        itemPositions[i * 5] = 0;
                    }
                }
            }
            if (hashB == 3) {
                int timer = itemPositions[idx * 5 + 1] & 0xFF;
                // The hashB-3 sequence is keyed on the timer byte: before 90 it alternates two
                // kinds of bursts, 90..109 toggles bit 0 of field 2, 110 moves the sprite,
                // 111..199 keeps soundEnabled set, and 200 or later clears it and advances hashB.
                if (timer < 90) {
                    if (timer % 2 == 0) {
                        addSpriteSlot(5, itemPositions[idx * 5 + 3] - 24 + nextRandomLimit(7) * 8, itemPositions[idx * 5 + 4] - 18 + nextRandomLimit(7) * 6, 12, 0);
                    } else {
                        addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], nextRandomLimit(24), 8);
                    }
                } else if (timer < 110) {
                    itemPositions[idx * 5 + 2] ^= 1;
                } else {
                    if (timer == 110) {
                        itemPositions[idx * 5 + 2] = 3;
                        itemPositions[idx * 5 + 3] = (short)(stage + 120);
                        itemPositions[idx * 5 + 4] = (short)(lives + 160);
                    } else if (timer < 200) {
                        soundEnabled = true;
                        addSpriteSlot(5, stage + 24 + nextRandomLimit(25) * 8, lives + 16 + nextRandomLimit(25) * 8, 6, 2);
                    } else {
                        soundEnabled = false;
                        hashB++;
                    }
                }
            } else {
                itemPositions[idx * 5 + 1] &= 0xFF00;
            }
        } else {
            if (itemCount == 6) {
                int seed;
                // The sprite descends 4 per tick until y reaches 112, the same y that the reset at
                // timer 164 uses.
                if (itemPositions[idx * 5 + 4] < 112) itemPositions[idx * 5 + 4] += 4;
                if ((itemPositions[idx * 5 + 1] & 0xFF) < 31) {
                    itemPositions[idx * 5 + 2] ^= 1;
                } else if ((itemPositions[idx * 5 + 1] & 0xFF) == 31) {
                    seed = nextRandomLimit(8);
                    for (int j = 0; j < 8; j++) {
                        // When menuIndex is 0, only even j spawn, giving 4 shots instead of 8, spaced
                        // 3 directions apart starting at the random seed.
                        if (menuIndex != 0 || j % 2 != 1) {
                            addSprite(7, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 1, (seed + j) * 3 % 24, j);
                            itemPositions[j * 5 + 2] += j;
                        }
                    }
                } else {
                    itemPositions[idx * 5 + 1]--;
                }
            } else if (itemCount != 5) {
                int timer = itemPositions[idx * 5 + 1] & 0xFF;
                if (timer < 15) {
                    itemPositions[idx * 5 + 2] = (short)2;
                } else if ((itemPositions[idx * 5 + 1] & 0xFF) < 150) {
                    switch (itemCount) {
                        case 7: {
                            int animFrame0 = itemPositions[idx * 5 + 1] & 0xFF;
                            if (animFrame0 == 15) {
                                addSprite(8, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 1, 12, 18);
                            }
                            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 4 / 1000;
                            itemPositions[idx * 5 + 4] = (short)(120 - (sine(((itemPositions[idx * 5 + 1] & 0xFF) - 15) % 24) * 16 / 1000));
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                // 0xC00 is 12 << 8; XOR toggles the direction byte between 0 and
                                // 12 every 30 ticks, so horizontal drift reverses.
                                itemPositions[idx * 5 + 1] ^= 0xC00;
                            }
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 10 == 0) {
                                addSprite(8, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 1, 3 + nextRandomLimit(7), 0);
                            }
                            break;
                        }
                        case 8: {
                            itemPositions[idx * 5 + 4] = (short)(120 - (sine(((itemPositions[idx * 5 + 1] & 0xFF) - 15) % 24) * 24 / 1000));
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 20 == 0) {
                                int dir = 3 + nextRandomLimit(6);
                                // Directions come from 3..9 with 6 skipped; the random 0 or 12
                                // added later picks one of two mirrored sets.
                                if (dir > 5) dir++;
                                int slot = addSprite(9, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 1, nextRandomLimit(2) * 12 + dir, 0);
                                itemPositions[slot * 5 + 2]++;
                            }
                            break;
                        }
                        case 9: {
                            if ((itemPositions[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 16; j++) {
                                    int angle = j * 3 % 24;
                                    int radius;
                                    if (j < 8) {
                                        radius = 40;
                                    } else {
                                        radius = 8;
                                    }
                                    addSprite(10, (short)((short)(itemPositions[idx * 5 + 3] + radius * cosine(angle) / 1000)),
                                         (short)((short)(itemPositions[idx * 5 + 4] - radius * sine(angle) / 1000)),
                                         1, angle, 0);
                                    itemPositions[j * 5 + 2] += 2;
                                }
                                break;
                            }
                            int animFrame1 = itemPositions[idx * 5 + 1] & 0xFF;
                            if ((animFrame1 > 35 && animFrame1 < 53) || (animFrame1 > 72 && animFrame1 < 90) || (animFrame1 > 109 && animFrame1 < 127)) {
                                int dir;
                                // Inside the three circling windows the direction sweeps 4..20,
                                // then back 20..4, then 4..20 again, around the fixed point (3310,
                                // 136).
                                if (animFrame1 < 53) dir = animFrame1 - 32;
                                else if (animFrame1 < 90) dir = 93 - animFrame1;
                                else dir = animFrame1 - 106;
                                itemPositions[idx * 5 + 3] = (short)((short)(3310 + cosine(dir) * 28 / 1000));
                                itemPositions[idx * 5 + 4] = (short)((short)(136 - sine(dir) * 32 / 1000));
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
                                itemPositions[idx * 5 + 3] += cosine(dir) * 8 / 1000;
                                itemPositions[idx * 5 + 4] -= sine(dir) * 8 / 1000;
                            }
                            // 更新子精灵轨道（存储0..15）
                            int dir;
                            int dist;
                            for (int j = 0; j < 16; j++) {
                                int subTimer0 = itemPositions[j * 5 + 1] & 0xFF;
                                int subTimer1 = itemPositions[j * 5 + 1] >> 8;
                                // Each orbiting sprite's own direction falls by one in timers
                                // 36..47 and 106..117 and rises by one below 13 and in 71..82.
                                if ((subTimer0 >= 13 && subTimer0 <= 70) || subTimer0 >= 83) {
                                    if ((subTimer0 > 35 && subTimer0 < 48) || subTimer0 > 105 && subTimer0 < 118) {
                                        subTimer1 = (subTimer1 + 23) % 24;
                                        itemPositions[j * 5 + 1] = (short)((short)((short)(subTimer1 << 8) + subTimer0));
                                    }
                                } else {
                                    subTimer1 = (subTimer1 + 1) % 24;
                                    itemPositions[j * 5 + 1] = (short)((short)((short)(subTimer1 << 8) + subTimer0));
                                }
                                dir = itemPositions[j * 5 + 1] >> 8;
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
                                itemPositions[j * 5 + 3] = (short)(itemPositions[idx * 5 + 3] + (cosA * dist / 1000));
                                itemPositions[j * 5 + 4] = (short)((short)(itemPositions[idx * 5 + 4] - (sinA * dist / 1000)));
                            }
                            break;
                        }
                        case 10: {
                            int animFrame2 = itemPositions[idx * 5 + 1] & 0xFF;
                            if (animFrame2 < 26) {
                                itemPositions[idx * 5 + 3] += 8;
                                itemPositions[idx * 5 + 4] += sine(6 - ((itemPositions[idx * 5 + 1] & 0xFF) - 15) / 3) * 9 / 1000;
                                break;
                            }
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 48 == 36) {
                                // This fires at timers 36, 84 and 132, with targetOffset 0, 3 and
                                // 6 respectively.
                                int targetOffset = ((itemPositions[idx * 5 + 1] & 0xFF) / 48) * 3;
                                for (int k = 0; k < 3; k++) {
                                    addSprite(11, (short)((short)(itemPositions[idx * 5 + 3] - 8 + k * 28)), (short)((short)(itemPositions[idx * 5 + 4] + 12)),
                                         1, 12, targetOffset);
                                    itemPositions[(targetOffset + k) * 5 + 2] += 3;
                                }
                            }
                            break;
                        }
                        case 11: {
                            if ((itemPositions[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 8; j++) {
                                    addSprite(12, (short)((short)(playerVelocityX + cosine(j * 3) * 64 / 1000)), (short)((short)(playerVelocityY - (playerX == 8463 ? 0 : 20) - (sine(j * 3) * 64 / 1000))), 1, j * 3, 0);
                                    itemPositions[j * 5 + 2] += 4;
                                }
                                itemPositions[idx * 5 + 3] += 4;
                                break;
                            }
                            int animFrame3 = itemPositions[idx * 5 + 1] & 0xFF;
                            if (animFrame3 < 30) {
                                itemPositions[idx * 5 + 3] += 4;
                                itemPositions[idx * 5 + 4] -= 4;
                                // During the first 30 ticks the direction byte is forced to 12
                                // (3072 is 12 << 8), while the timer byte is kept.
                                itemPositions[idx * 5 + 1] = (short)((short)(3072 + (itemPositions[idx * 5 + 1] & 0xFF)));
                                break;
                            }
                            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 4 / 1000;
                            itemPositions[idx * 5 + 4] = (short)(72 - (sine(((itemPositions[idx * 5 + 1] & 0xFF) - 24) % 24) * 16 / 1000));
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                itemPositions[idx * 5 + 1] ^= 0xC00;
                            }
                            break;
                        }
                        case 12: {
                            int animFrame4 = itemPositions[idx * 5 + 1] & 0xFF;
                            if (animFrame4 == 15) {
                                // The first active tick picks a random starting direction of 0 or
                                // 12 and keeps timer 15.
                                itemPositions[idx * 5 + 1] = (short)((short)((nextRandomLimit(2) * 12 << 8) + 15));
                            }
                            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 4 / 1000;
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 30 == 29) {
                                itemPositions[idx * 5 + 1] ^= 0xC00;
                            }
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 8 == 4) {
                                int slot = addSprite(13, itemPositions[idx * 5 + 3], (short)((short)(itemPositions[idx * 5 + 4] + 16)), 1, 4 + nextRandomLimit(5), 17);
                                itemPositions[slot * 5 + 2] += 5;
                            }
                            if ((itemPositions[idx * 5 + 1] & 0xFF) % 8 == 0) {
                                int ticks = nextRandomLimit(5);
                                spawnBullet(ticks + 1, itemPositions[idx * 5 + 3], (short)((short)(itemPositions[idx * 5 + 4] + 16)),
                                     4 + nextRandomLimit(5), ticks + 3);
                            }
                            break;
                        }
                        case 13: {
                            if ((itemPositions[idx * 5 + 1] & 0xFF) == 15) {
                                for (int j = 0; j < 10; j++) {
                                    addSprite(14, (short)((short)(itemPositions[idx * 5 + 3] - 12 + j / 5 * 24)),
                                         (short)((short)(itemPositions[idx * 5 + 4] + 4)), 1, 12, 0);
                                    itemPositions[j * 5 + 2] += 6;
                                }
                                break;
                            } else {
                                int animFrame5 = itemPositions[idx * 5 + 1] & 0xFF;
                                if (animFrame5 < 24) {
                                    itemPositions[idx * 5 + 4] += 2;
                                    break;
                                } else {
                                    // In each 35-tick cycle, (timer + 10) % 35 is 34 when a new
                                    // horizontal direction is chosen, 4..7 moves down and 26..29
                                    // moves up.
                                    int damage = ((itemPositions[idx * 5 + 1] & 0xFF) + 10) % 35;
                                    if (damage == 34) {
                                        if (itemPositions[idx * 5 + 3] > stage + 120) {
                                            // 3072 is 12 << 8: right of stage + 120 the sprite
                                            // gets direction 12, left of it direction 0, and
                                            // exactly on it a random one of the two.
                                            itemPositions[idx * 5 + 1] = (short)((short)(3072 + (itemPositions[idx * 5 + 1] & 0xFF)));
                                            break;
                                        }
                                        if (itemPositions[idx * 5 + 3] < stage + 120) {
                                            itemPositions[idx * 5 + 1] = (short)((short)(0 + (itemPositions[idx * 5 + 1] & 0xFF)));
                                            break;
                                        }
                                        itemPositions[idx * 5 + 1] = (short)((short)((nextRandomLimit(2) * 12 << 8) + (itemPositions[idx * 5 + 1] & 0xFF)));
                                        break;
                                    } else {
                                        if (damage > 3 && damage < 8) {
                                            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 7 / 1000;
                                            itemPositions[idx * 5 + 4] += 5;
                                            break;
                                        } else if (damage > 25 && damage < 30) {
                                            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 7 / 1000;
                                            itemPositions[idx * 5 + 4] -= 5;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        case 14: {
                            int animFrame6 = itemPositions[idx * 5 + 1] & 0xFF;
                            if (animFrame6 < 26 || ((itemPositions[idx * 5 + 1] & 0xFF) > 120 && (itemPositions[idx * 5 + 1] & 0xFF) < 132)) {
                                itemPositions[idx * 5 + 4] += 8;
                                break;
                            } else if ((itemPositions[idx * 5 + 1] & 0xFF) < 35) {
                                int slot = addSprite(15, itemPositions[idx * 5 + 3], (short)(itemPositions[idx * 5 + 4] - 24), 1, 12, 0);
                                itemPositions[slot * 5 + 2] += 7;
                                break;
                            } else {
                                if ((itemPositions[idx * 5 + 1] & 0xFF) < 46) {
                                    itemPositions[idx * 5 + 4] -= 8;
                                }
                                break;
                            }
                        }
                        default:
                            break;
                    }
                } else {
                    // >=150
                    if ((itemPositions[idx * 5 + 1] & 0xFF) == 150) {
                        for (int i = 0; i < 20; i++) {
                            if (i == idx || itemPositions[i * 5] == 0) continue;
                            // For pattern 9, slots above 7 and for pattern 11 all slots burst
                            // along their own direction; the rest make a plain burst.
                            if ((itemCount == 9 && i > 7) || itemCount == 11) {
                                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], itemPositions[i * 5 + 1] >> 8, 8);
                            } else {
                                addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4], 0, 0);
                            }
                            itemPositions[i * 5] = 0;
                        }
                        itemPositions[idx * 5 + 2] = 0;
                    } else if ((itemPositions[idx * 5 + 1] & 0xFF) > 150) {
                        itemPositions[idx * 5 + 2] ^= 1;
                        // At timer 164 the sprite goes back to pattern 6 at stage + 120, y 112,
                        // with its timer byte cleared.
                        if ((itemPositions[idx * 5 + 1] & 0xFF) == 164) {
                            itemCount = 6;
                            itemPositions[idx * 5 + 3] = (short)(stage + 120);
                            itemPositions[idx * 5 + 4] = (short)112;
                            itemPositions[idx * 5 + 1] &= 0xFF00;
                        }
                    }
                }
            }
        }
    }

    public void updateFalling2(int idx) {
        byte s0 = (byte)(itemPositions[idx * 5 + 0] & 0xFF);
        int s11 = itemPositions[idx * 5 + 1] & 0xFF;

        if (s0 == 0 && s11 > 10) {
            for (int i = 0; i < 8; i++) {
                if (idx == i) {
                    if (itemCount == 6) {
                        // Only the slot equal to idx reaches here, so slots 0..7 map to
                        // itemCount 7..14, which are the cases of the pattern switch in
                        // updateParticle.
                        itemCount = 7 + i;
                        // Index 81 is field 1 of slot 16 (16 * 5 + 1), so this clears slot 16's
                        // timer byte and keeps its direction byte.
                        itemPositions[81] &= 0xFF00;
                    }
                    if ((itemPositions[idx * 5 + 2] & 0xFF) == idx) {
                        // 264 packs high byte 1 with low byte 8; the other branch packs high byte
                        // 1 with low byte idx.
                        itemPositions[idx * 5 + 2] = 264;
                    } else {
                        itemPositions[idx * 5 + 2] = (short)(256 + idx);
                    }
                    if ((itemPositions[81] & 0xFF) == 14) {
                        itemPositions[idx * 5] = 0;
                    }
                } else if (itemPositions[i * 5] != 0) {
                    if (i < idx) {
                        addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4],
                             ((itemPositions[idx * 5 + 1] >> 8) + (idx - i) * 21) % 24, 8);
                    } else {
                        addSpriteSlot(5, itemPositions[i * 5 + 3], itemPositions[i * 5 + 4],
                             itemPositions[i * 5 + 1] >> 8, 8);
                    }
                    itemPositions[i * 5] = 0;
                }
            }
        } else if (s11 < 9) {
            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 6 / 1000;
            itemPositions[idx * 5 + 4] -= sine((itemPositions[idx * 5 + 1] >> 8)) * 6 / 1000;
            // 1794 is 0x0702: high byte 7 and low byte 2 in field 0.
            itemPositions[idx * 5] = 1794;
        } else if (s11 < 81) {
            int angle = itemPositions[idx * 5 + 1] >> 8;
            if (angle == 0) {
                // 5888 is 23 << 8, so direction 0 wraps to 23 instead of going negative.
                itemPositions[idx * 5 + 1] += 5888;
            } else {
                itemPositions[idx * 5 + 1] -= 256;
            }
            // Indexes 83 and 84 are the x and y of slot 16, so during timers 9..80 the sprite
            // circles slot 16 at radius 48.
            itemPositions[idx * 5 + 3] = (short)(itemPositions[83] + cosine((itemPositions[idx * 5 + 1] >> 8)) * 48 / 1000);
            itemPositions[idx * 5 + 4] = (short)((short)(itemPositions[84] - sine((itemPositions[idx * 5 + 1] >> 8)) * 48 / 1000));
        } else if (s11 > 155) {
            if (s11 == 157) {
                // Timer 157 drops to 8, which is below 9, so the sprite re-enters the
                // straight-line branch.
                itemPositions[idx * 5 + 1] -= 149;
            }
        } else if (s11 > 83) {
            int angle = itemPositions[idx * 5 + 1] >> 8;
            if (angle == 23) {
                // Direction 23 wraps to 0; the orbit here runs the opposite way from the branch
                // for timers 9..80.
                itemPositions[idx * 5 + 1] -= 5888;
            } else {
                itemPositions[idx * 5 + 1] += 256;
            }
            itemPositions[idx * 5 + 3] = (short)(itemPositions[83] + cosine((itemPositions[idx * 5 + 1] >> 8)) * 48 / 1000);
            itemPositions[idx * 5 + 4] = (short)((short)(itemPositions[84] - sine((itemPositions[idx * 5 + 1] >> 8)) * 48 / 1000));
        }
    }

    public void updateTrail(int idx) {
        // Slots above 16 are pinned to slot 16's position (indexes 83 and 84), and their field 0
        // low byte is cleared.
        if (idx > 16) {
            itemPositions[idx * 5 + 3] = itemPositions[83];
            itemPositions[idx * 5 + 4] = itemPositions[84];
            itemPositions[idx * 5 + 0] &= 0xFF00;
        } else if ((itemPositions[idx * 5 + 0] & 0xFF) == 0) {
            itemPositions[idx * 5 + 0] = 0;
            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4],
                 (itemPositions[idx * 5 + 1] & 0xFF) > 10 ? (itemPositions[idx * 5 + 1] >> 8) + 12 : itemPositions[idx * 5 + 1] >> 8, 8);
        } else {
            itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 6 / 1000;
            // The vertical step shrinks as the timer byte grows: timer 0 moves 10/6 as far
            // vertically as horizontally, and timer 10 not at all.
            itemPositions[idx * 5 + 4] -= sine((itemPositions[idx * 5 + 1] >> 8)) * (10 - (itemPositions[idx * 5 + 1] & 0xFF)) / 1000;
            if (itemPositions[idx * 5 + 4] >= 200) {
                // At y of 200 or more the sprite gets a new direction of 3 plus a random value and
                // a timer byte of 0 or 1.
                itemPositions[idx * 5 + 1] = (short)((short)((3 + nextRandomLimit(7) << 8) + nextRandomLimit(2)));
            }
        }
    }

    public void bounceParticle(int idx) {
        // The low nibble of field 0 is set to 0x0F, so the s0 == 0 checks used elsewhere do not
        // match this slot.
        itemPositions[idx * 5 + 0] |= 0x0F;
        itemPositions[idx * 5 + 3] += cosine((itemPositions[idx * 5 + 1] >> 8)) * 6 / 1000;
        itemPositions[idx * 5 + 4] -= sine((itemPositions[idx * 5 + 1] >> 8)) * 6 / 1000;

        if (itemPositions[idx * 5 + 3] <= stage + 16 || itemPositions[idx * 5 + 3] >= stage + 224) {
            if (itemPositions[idx * 5 + 1] >> 8 > 12) {
                // A side hit mirrors the direction across the vertical axis and keeps it in 0..23:
                // 3 becomes 9, and 15 becomes 21 (36 - 15).
                itemPositions[idx * 5 + 1] = (short)(36 - (itemPositions[idx * 5 + 1] >> 8) << 8);
            } else {
                itemPositions[idx * 5 + 1] = (short)(12 - (itemPositions[idx * 5 + 1] >> 8) << 8);
            }
        }
        if (itemPositions[idx * 5 + 4] <= 48 || itemPositions[idx * 5 + 4] >= 200) {
            // A top or bottom hit maps d to 24 - d; for example 3 becomes 21.
            itemPositions[idx * 5 + 1] = (short)(24 - (itemPositions[idx * 5 + 1] >> 8) << 8);
        }
    }

    public void releaseParticle(int idx) {
        byte s0 = (byte)(itemPositions[idx * 5 + 0] & 0xFF);
        // A slot whose field 0 low byte reaches 0 is cleared completely and leaves one type-5
        // sprite at its position.
        if (s0 == 0) {
            itemPositions[idx * 5 + 0] = 0;
            addSpriteSlot(5, itemPositions[idx * 5 + 3], itemPositions[idx * 5 + 4], 0, 0);
        }
    }

    public void updateFormation(int idx) {
        itemPositions[idx * 5 + 0] |= 0x0F;

        if (((itemPositions[idx * 5 + 1] & 0xFF) - 1) % 24 < 12) {
            // idx / 3 * 3 is the first slot of the group of three, and idx % 3 sets the radius to
            // 0, 28 or 56; for idx 5 the anchor is slot 3 and the radius is 56.
            itemPositions[idx * 5 + 3] = (short)(itemPositions[idx / 3 * 3 * 5 + 3] + cosine((itemPositions[idx * 5 + 1] & 0xFF) % 24) * (28 * (idx % 3)) / 1000);
            itemPositions[idx * 5 + 4] = (short)((short)(itemPositions[idx / 3 * 3 * 5 + 4] - sine((itemPositions[idx * 5 + 1] & 0xFF) % 24) * (28 * (idx % 3)) / 1000));
        } else {
            if (idx % 3 != 1) {
                // Outside the circling half of each 24-tick cycle, slots 0 and 2 of a group sit 28
                // left and right of the group's middle slot.
                itemPositions[idx * 5 + 3] = (short)(itemPositions[(idx / 3 * 3 + 1) * 5 + 3] + 28 * (idx % 3 - 1));
            }
        }
    }

}
