import com.nokia.mid.ui.FullCanvas;

/**
 * Each actor lives in itemPositions as five shorts at slot * 5. A raw index therefore names one
 * slot's field: 33 is slot 6's x, 35 is slot 7's state, 73 is slot 14's x.
 */
class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    long lastTime;
    boolean finished;
    byte menuIndex;
    byte hashB;
    int mapWidth;
    int bossHealth;
    boolean bossDefeated;
    int playerVelocityX, playerVelocityY;
    int playerFrame;
    byte[][] bossBoxes;
    byte[] bossPartStates;
    // 5 shorts per slot: state, direction << 8 | step, animation << 8 | frame, x, y
    short[] itemPositions;
    int itemCount;
    byte[][] effectData;

    public void updateSprite(int slot) {
        int step = itemPositions[slot * 5 + 1] & 0xFF;
        if ((itemPositions[slot * 5 + 0] & 0xFF) == 0) {
            if (step <= 60) {
                addScore(2000);
                itemPositions[slot * 5 + 1] = (short) (15 * 256 + 60);
                for (int i = 0; i < 15; i++) {
                    if (i != 7) {
                        itemPositions[i * 5] &= 0xFF00;
                        // Addition binds before the shift, so the random value plus 7 fills the
                        // direction byte and the step byte is 0.
                        itemPositions[i * 5 + 1] = (short) (nextRandomLimit(11) + 7 << 8);
                    }
                }
            } else {
                // Debris is scattered around this slot in multiples of 4 px.
                addSpriteSlot(5,
                        itemPositions[slot * 5 + 3] + (2 - nextRandomLimit(5)) * 4,
                        itemPositions[slot * 5 + 4] + (2 - nextRandomLimit(5)) * 4,
                        9 + (2 - nextRandomLimit(5)), 12);
                // Heading 15 moves with the x sign reversed from every other heading.
                if (itemPositions[slot * 5 + 1] >> 8 == 15)
                    itemPositions[slot * 5 + 3] -= 10 * cosine(15) / 1000;
                else
                    itemPositions[slot * 5 + 3] += 10 * cosine(itemPositions[slot * 5 + 1] >> 8) / 1000;
                itemPositions[slot * 5 + 4] -= 6 * sine(itemPositions[slot * 5 + 1] >> 8) / 1000;
                // Below y 176 the heading becomes 10. Heading 7 past step 65, or x past 240, turns
                // it to 14. Both rewrite step to 60.
                if (itemPositions[slot * 5 + 4] > 176) {
                    itemPositions[slot * 5 + 1] = (short) (10 * 256 + 60);
                } else if (itemPositions[slot * 5 + 1] >> 8 == 7 && step > 65 || itemPositions[slot * 5 + 3] > 240) {
                    itemPositions[slot * 5 + 1] = (short) (14 * 256 + 60);
                }
            }
        } else {
            switch (itemPositions[slot * 5 + 2] & 0xFF) {
                case 0:
                    int cosA = cosine(step / 4);
                    int cosB = cosine(step / 4 + 1);
                    // Blends angles step/4 and step/4 + 1 by step % 4, moving a quarter angle unit
                    // per step around an ellipse centred at (132, 88) with radii 48 and 88. Step
                    // 48 reaches angle 12, half of the 24-unit circle.
                    itemPositions[slot * 5 + 3] = (short) (132 + ((cosA - cosB) * (4 - step % 4) / 4 + cosB) * 48 / 1000);
                    int sinA = sine(step / 4);
                    int sinB = sine(step / 4 + 1);
                    itemPositions[slot * 5 + 4] = (short) (88 - ((sinA - sinB) * (4 - step % 4) / 4 + sinB) * 88 / 1000);
                    if (step == 48) {
                        itemPositions[slot * 5 + 1] &= 0xFF00;  // step = 0
                        itemPositions[slot * 5 + 2]++;           // phase → 1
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
                                    itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] - amp - cosine((24 + (12 - cell * cycleStep) % 24) % 24) * amp / 1000);
                                    itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 + sine((24 + (12 - cell * cycleStep) % 24) % 24) * amp / 1000);
                                }
                            } else {
                                // cycleStep counts down toward the band's end: step 7 gives 6,
                                // step 12 gives 1.
                                cycleStep = (step < 13 ? 13 - step : (step < 25 ? 25 - step : 31 - step));
                                int amp = (cycleStep == 6 ? 6 : 12 / cycleStep * 5 + 1);
                                itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] + amp + cosine((12 + cell * cycleStep) % 24) * amp / 1000);
                                itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 - sine((12 + cell * cycleStep) % 24) * amp / 1000);
                            }
                        } else {
                            // Outside the curling steps the segments hang straight down, 15 px
                            // apart, starting 24 px below this slot.
                            itemPositions[i * 5 + 3] = itemPositions[slot * 5 + 3];
                            itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 24 + cell * 15);
                        }
                        if (i < 7) itemPositions[i * 5 + 3] -= 8;
                    }
                    break;
                case 1:
                    itemPositions[slot * 5 + 4] = (short) (88 - sine(step % 24) * 24 / 1000);
                    itemPositions[slot * 5 + 3] -= 2;
                    // At step 12 the pattern moves to case 2 and, on a random roll, spawns an
                    // entity here.
                    if (step == 12) {
                        itemPositions[slot * 5 + 1] &= 0xFF00;
                        itemPositions[slot * 5 + 2]++;
                        if (nextRandomLimit(effectData[menuIndex][28]) == 0)
                            addEffect(4,
                                    (int) itemPositions[slot * 5 + 3], (int) itemPositions[slot * 5 + 4],
                                    12, 3, (byte) 1);
                    }
                    for (int i = 0; i < 7; i++) {
                        // Swing offsets for indices 0..6 are 8, 16, 24, 16, 8, 0, -8. They reach
                        // full size at step 6 and return to 0 at step 12.
                        int offset = (i > 2 ? (5 - i) * 8 : (1 + i) * 8);
                        if (step <= 6) {
                            itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] - offset * step / 6 - 8);
                        } else {
                            itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] - offset * (12 - step) / 6 - 8);
                        }
                        // Spreads the column evenly from 8 px below this slot down to y 184, with
                        // index 6 landing on 184.
                        itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 + (184 - (itemPositions[slot * 5 + 4] + 8)) * (i + 1) / 7);
                        // The second side, indices 8..14, follows the first 8 px to the right.
                        itemPositions[(i + 8) * 5 + 3] = (short) (itemPositions[i * 5 + 3] + 8);
                        itemPositions[(i + 8) * 5 + 4] = itemPositions[i * 5 + 4];
                    }
                    // Indices 33 and 73 are the x of slot 6 and slot 14, the bottom segment of
                    // each side. Both are pushed 8 px right after the loop has placed them.
                    itemPositions[33] += 8;
                    itemPositions[73] += 8;
                    break;
                case 2:
                    itemPositions[slot * 5 + 3] += 2;
                    itemPositions[slot * 5 + 4] = (short) (88 - sine(step * 2 % 24) * 24 / 1000);
                    // At step 60 both step and frame are cleared, returning to case 0. A roll may
                    // fire a shot aimed at the player.
                    if (step == 60) {
                        itemPositions[slot * 5 + 1] &= 0xFF00;
                        itemPositions[slot * 5 + 2] &= 0xFF00;
                        if (nextRandomLimit(effectData[menuIndex][28]) == 0)
                            addEffect(2,
                                    (int) itemPositions[slot * 5 + 3], (int) itemPositions[slot * 5 + 4],
                                    directionSector(itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4],
                                            playerVelocityX, playerVelocityY), 1, (byte) -128);
                    }
                    if (step <= 3) {
                        for (int i = 0; i < 7; i++) {
                            itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] - i * 4 * step / 3);
                            itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 + (184 - (itemPositions[slot * 5 + 4] + 8)) * (i + 1) / 7);
                            itemPositions[(i + 8) * 5 + 3] = (short) (itemPositions[slot * 5 + 3] * 2 - itemPositions[i * 5 + 3]);
                            itemPositions[(i + 8) * 5 + 4] = itemPositions[i * 5 + 4];
                            itemPositions[i * 5 + 3] -= 8;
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
                                        itemPositions[i * 5 + 3] += 4;
                                        itemPositions[i * 5 + 4] += 4;
                                    } else {
                                        itemPositions[i * 5 + 3] += 8;
                                        itemPositions[i * 5 + 4] -= 4;
                                    }
                                } else {
                                    if (seg < 3) {
                                        // At t % 24 = 0 the spread is -5 px per segment, at 6 it
                                        // is -4, and at 22 it is +4.
                                        int spread = (t % 24 < 6 ? (-5 - t % 24 / 2) * seg : (t % 24 / 2 - 7) * seg);
                                        itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] + spread);
                                        if (i < 7) itemPositions[i * 5 + 3] -= 8;
                                    } else {
                                        // Indices 3..5 are interpolated between index 2 and index
                                        // 6 (plus 4) of the same side, using whatever those hold
                                        // at this point of the loop.
                                        itemPositions[i * 5 + 3] = (short) (itemPositions[(pair * 8 + 2) * 5 + 3] +
                                                (itemPositions[(pair * 8 + 6) * 5 + 3] + 4 - itemPositions[(pair * 8 + 2) * 5 + 3]) * (seg - 2) / 4);
                                    }
                                    itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 +
                                            (itemPositions[(pair * 8 + 6) * 5 + 4] - (itemPositions[slot * 5 + 4] + 8)) * (seg + 1) / 7);
                                }
                            } else if (seg == 14) {
                                itemPositions[i * 5 + 3] -= 2;
                            } else {
                                if (i < 7) {
                                    // Segments 7..13 of the swapped run lie on a line from this
                                    // slot toward its side's bottom segment and down to y 184.
                                    itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] - 8 + (itemPositions[33] - 2 - itemPositions[slot * 5 + 3]) * (seg - 7) / 7);
                                } else {
                                    itemPositions[i * 5 + 3] = (short) (itemPositions[slot * 5 + 3] + (itemPositions[73] - 8 - 2 - itemPositions[slot * 5 + 3]) * (seg - 7) / 7);
                                }
                                itemPositions[i * 5 + 4] = (short) (itemPositions[slot * 5 + 4] + 8 + (184 - (itemPositions[slot * 5 + 4] + 8)) * (seg - 7) / 7);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean updateDying(int slot) {
        // While slot 7's state byte is 0, this slot flies along its heading. It rises for the
        // first 10 steps, falls after, and clears its step below y 184.
        if ((itemPositions[0x23] & 0xFF) == 0) {
            itemPositions[slot * 5 + 3] += cosine(itemPositions[slot * 5 + 1] >> 8) * 12 / 1000;
            if ((itemPositions[slot * 5 + 1] & 0xFF) < 10)
                itemPositions[slot * 5 + 4] -= absolute(sine(itemPositions[slot * 5 + 1] >> 8)) * 12 / 1000;
            else {
                itemPositions[slot * 5 + 4] += absolute(sine(itemPositions[slot * 5 + 1] >> 8)) * 12 / 1000;
                if (itemPositions[slot * 5 + 4] > 184) itemPositions[slot * 5 + 1] &= 0xFF00;
            }
            return false;
        }
        // 612 is 2 * 256 + 100.
        itemPositions[slot * 5] = 612;
        itemPositions[slot * 5 + 1] &= 0xFF00;
        return true;
    }

    // returns false once the ship has left the screen after being destroyed
    public boolean updateEnemy3(int slot) {
        if ((itemPositions[slot * 5] & 0xFF) == 0) {
            if ((itemPositions[slot * 5 + 1] & 0xFF) < 100) {
                addScore(2500);
                // Step 100 keeps later calls in the flying-off branch below.
                itemPositions[slot * 5 + 1] = (short) (12 * 256 + 100);
                itemPositions[slot * 5 + 2] = 7 * 256;
                itemPositions[slot * 5 + 4] -= 20;
                // Clears whole state words of slots 1..13; slots 0 and 14 keep theirs.
                for (int i = 1; i < 14; i++)
                    itemPositions[i * 5] = 0;
            } else {
                itemPositions[slot * 5 + 3] -= 8;
                itemPositions[slot * 5 + 4] += 4;
                // Debris comes every third step. The y offset is 1 - r * 4, so r = 0, 1, 2 gives
                // 1, -3, -7.
                if ((itemPositions[slot * 5 + 1] & 0xFF) % 3 == 0)
                    addSpriteSlot(5, itemPositions[slot * 5 + 3], (short) (itemPositions[slot * 5 + 4] + (1 - nextRandomLimit(3) * 4)), 12, 12);
                if (itemPositions[slot * 5 + 3] < -50) {
                    hashB++;
                    return false;
                }
            }
        } else {
            switch (itemPositions[slot * 5 + 2] >> 8) {
                case 0:
                    itemPositions[slot * 5 + 3] += cosine(itemPositions[slot * 5 + 1] >> 8) * 8 / 1000;
                    itemPositions[slot * 5 + 4] -= sine(itemPositions[slot * 5 + 1] >> 8) * 8 / 1000;
                    // Past x 150 the ship turns to heading 16 and its animation byte gains 4,
                    // entering case 4.
                    if (itemPositions[slot * 5 + 3] > 150) {
                        itemPositions[slot * 5 + 1] = 16 * 256;
                        itemPositions[slot * 5 + 2] += 256 * 4;
                    }
                    if ((itemPositions[slot * 5 + 1] & 0xFF) % 2 == 0)
                        addSpriteSlot(5, itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4], 15, 12);
                    break;
                case 4:
                    itemPositions[slot * 5 + 3] -= cosine(itemPositions[slot * 5 + 1] >> 8) * 4 / 1000;
                    itemPositions[slot * 5 + 4] -= sine(itemPositions[slot * 5 + 1] >> 8) * 8 / 1000;
                    if ((itemPositions[slot * 5 + 2] & 0xFF) != 3) {
                        itemPositions[(slot * 5 + 2)]++;
                        // Fires once, when the frame reaches 3, from the current frame's offset
                        // point mirrored by facing. 24 - direction reflects the heading
                        // vertically: 16 becomes 8.
                        if ((itemPositions[slot * 5 + 2] & 0xFF) == 3)
                            addSprite(3,
                                    (short) (itemPositions[slot * 5 + 3] + (cosine(itemPositions[slot * 5 + 1] >> 8) < 0 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xFF] * 2 + 0]),
                                    (short) (itemPositions[slot * 5 + 4] + bossPartStates[bossBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xFF] * 2 + 1]),
                                    -1, 24 - (itemPositions[slot * 5 + 1] >> 8), 1);
                    }
                    break;
                case 5:
                    if ((itemPositions[slot * 5 + 1] & 0xFF) < 3) {
                        itemPositions[slot * 5 + 3] += cosine(itemPositions[slot * 5 + 1] >> 8) * 4 / 1000;
                        itemPositions[slot * 5 + 4] += sine(itemPositions[slot * 5 + 1] >> 8) * 8 / 1000;
                    } else if ((itemPositions[slot * 5 + 1] & 0xFF) == 72) {
                        itemCount++;
                        // The pattern resets on every second arrival at step 72, otherwise on a
                        // roll of 0.
                        if (itemCount % 2 == 0 || nextRandomLimit(3) == 0) {
                            for (int i = 1; i < 14; i++)
                                itemPositions[i * 5] = 0;
                            // The extra mask bits lie above the short and are dropped when the
                            // compound assignment narrows back, so only the step byte is cleared.
                            itemPositions[slot * 5 + 1] &= 0xFFF00;
                            itemPositions[slot * 5 + 2] = 4 * 256;
                        }
                    } else if ((itemPositions[slot * 5 + 1] & 0xFF) > 6 * 13) {
                        itemPositions[slot * 5 + 2] = 5 * 256 + 1;
                        itemPositions[slot * 5 + 4] -= 8;
                        // This is an exact test. y falls 8 per step, so it stops only if y lands
                        // on 112.
                        if (itemPositions[slot * 5 + 4] == 112) {
                            if (playerVelocityX > itemPositions[slot * 5 + 3])
                                itemPositions[slot * 5 + 1] = 20 * 256;
                            else
                                itemPositions[slot * 5 + 1] = 16 * 256;
                            itemPositions[slot * 5 + 2] = 6 * 256;
                        }
                    } else {
                        if ((itemPositions[slot * 5 + 1] & 0xFF) % 2 == 0) {
                            int t = (itemPositions[slot * 5 + 1] & 0xFF) / 2;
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
                                itemPositions[slot * 5 + 2] = (short) (256 * 5 + delta);
                            // reverse the direction at the end of each lap
                            if (t == 11 + 1 || t == 11 * 2 + 1 || t == 11 * 3 + 1)
                                itemPositions[slot * 5 + 1] = (short) ((24 - ((itemPositions[slot * 5 + 1] >> 8) + 12) % 24 << 8) + (itemPositions[slot * 5 + 1] & 0xFF));
                            // Folds the half-step counter into an angle index 0..12 for each lap.
                            // It runs forward or backward by lap and by whether the heading is 16,
                            // then orbits slot 1's position with radii 110 and 120.
                            if (t > 33) {
                                t -= 33;
                                if (itemPositions[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            } else if (t > 22) {
                                t -= 22;
                                if (itemPositions[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            } else if (t > 11) {
                                t = 23 - t;
                                if (itemPositions[slot * 5 + 1] >> 8 == 16)
                                    t = 12 - t;
                            } else {
                                if (itemPositions[slot * 5 + 1] >> 8 != 16)
                                    t = 12 - t;
                            }
                            itemPositions[slot * 5 + 3] = (short) (itemPositions[5 * 1 + 3] + cosine(t) * 110 / 1000);
                            itemPositions[slot * 5 + 4] = (short) (itemPositions[5 * 1 + 4] + sine(t) * 120 / 1000);
                        }
                    }
                    break;
                case 6:
                    if ((itemPositions[slot * 5 + 1] & 0xFF) > 5 && (itemPositions[slot * 5 + 1] & 0xFF) < 10)
                        itemPositions[(slot * 5 + 2)]++;
                    else if ((itemPositions[slot * 5 + 1] & 0xFF) == 10) {
                        addSprite(4,
                                (short) (itemPositions[slot * 5 + 3] + (cosine(itemPositions[slot * 5 + 1] >> 8) < 0 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xFF] * 2 + 0]),
                                (short) (itemPositions[slot * 5 + 4] + bossPartStates[bossBoxes[itemPositions[slot * 5 + 2] >> 8][itemPositions[slot * 5 + 2] & 0xFF] * 2 + 1]),
                                -1, itemPositions[slot * 5 + 1] >> 8 == 16 ? 11 : 1, 1);
                    } else if ((itemPositions[slot * 5 + 1] & 0xFF) == 15)
                        itemPositions[slot * 5 + 2] = 6 * 256;
                    else if ((itemPositions[slot * 5 + 1] & 0xFF) > 15) {
                        // Same exact test: y must land on 208 in steps of 8.
                        if (itemPositions[slot * 5 + 4] == 208) {
                            if (itemPositions[slot * 5 + 3] > 120)
                                itemPositions[slot * 5 + 1] = 16 * 256 + 12;
                            else
                                itemPositions[slot * 5 + 1] = 20 * 256 + 12;
                            itemPositions[slot * 5 + 2] = 5 * 256 + 1;
                        } else
                            itemPositions[slot * 5 + 4] += 8;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    // places the slot on the line between slot 0's anchor point and slot 1
    public void moveTowardTarget(int slot) {
        // Runs only while slot 0's animation word is at most 6 * 256, as a signed short compare.
        if (itemPositions[2] <= 6 * 256) {
            int x = itemPositions[3] + (cosine(itemPositions[1] >> 8) < 0 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[2] >> 8][itemPositions[2] & 0xFF] * 2 + 0];
            int y = itemPositions[4] + bossPartStates[bossBoxes[itemPositions[2] >> 8][itemPositions[2] & 0xFF] * 2 + 1];
            // Slot k sits (k - 1) / 13 of the way from the anchor to slot 1; slot 7 sits at 6/13.
            itemPositions[slot * 5 + 3] = (short) (x + (itemPositions[5 * 1 + 3] - x) * (slot - 1) / 13);
            itemPositions[slot * 5 + 4] = (short) (y + (itemPositions[5 * 1 + 4] - y) * (slot - 1) / 13);
            itemPositions[slot * 5 + 1] &= 0xFF00;
        }
    }

    public void updateLanding(int slot) {
        // While slot 2's state word is 0, twelve shots go out with last argument 2..13.
        if (itemPositions[10] == 0) {
            for (int i = 0; i < 12; i++) {
                addSprite(2, itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4], -1, 6, i + 2);
            }
        }
        if ((itemPositions[slot * 5 + 1] & 0xFF) == 8) {
            // On a 24-unit circle adding 12 turns the heading half around; this happens at step 8.
            itemPositions[slot * 5 + 1] = (short) ((((itemPositions[slot * 5 + 1] >> 8) + 12) % 24 << 8) + (itemPositions[slot * 5 + 1] & 0xFF));
        }
        if (itemPositions[slot * 5 + 4] != 88) {
            itemPositions[(slot * 5 + 2)]++;
            itemPositions[slot * 5 + 3] += cosine(itemPositions[slot * 5 + 1] >> 8) * 4 / 1000;
            itemPositions[slot * 5 + 4] -= sine(itemPositions[slot * 5 + 1] >> 8) * 6 / 1000;
            // Snaps to 88 because a step can carry y past it, while the check above needs exact
            // equality. Slot 0 is then moved to animation 5 with its step cleared.
            if ((itemPositions[slot * 5 + 1] & 0xFF) > 8 && itemPositions[slot * 5 + 4] >= 88) {
                itemPositions[slot * 5 + 4] = 88;
                addSpriteSlot(20, itemPositions[slot * 5 + 3], itemPositions[slot * 5 + 4], 6, 8);
                // Indices 1 and 2 are slot 0's direction/step word and animation word.
                itemPositions[1] &= 0xFF00;
                itemPositions[2] = 5 * 256;
            }
        } else {
            itemPositions[slot * 5 + 1] &= 0xFF00;
        }
    }

    public void advanceFrame2(int slot) {
        itemPositions[(slot * 5 + 2)]++;
        itemPositions[slot * 5 + 3] += cosine(itemPositions[slot * 5 + 1] >> 8) * 12 / 1000;
        itemPositions[slot * 5 + 4] -= sine(itemPositions[slot * 5 + 1] >> 8) * 6 / 1000;
        if ((itemPositions[slot * 5 + 1] & 0xFF) == 8) {
            // Precedence gives (12 - direction) << 8, mirroring the heading left to right: 4
            // becomes 8.
            itemPositions[slot * 5 + 1] = (short) ((12 - (itemPositions[slot * 5 + 1] >> 8) << 8) + (itemPositions[slot * 5 + 1] & 0xFF));
        }
    }

}
