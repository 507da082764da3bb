import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that is also Runnable. Actor state is kept in packed short arrays such as
 * effectX.
 */
class GameCanvas extends FullCanvas implements Runnable
{
    int screenWidth;

    int screenHeight;

    int viewX;

    boolean soundEnabled;

    int keyCode;

    public DirectGraphics directGraphics;

    int level;

    int score;

    byte mode;

    int highScore;

    Graphics bufferGraphics;

    int stage;

    int lives;

    boolean bossAwake;

    byte hashA;

    byte hashB;

    short[] bossPath;

    boolean bossDefeated;

    /**
     * Indexed by projectile slot.
     */
    boolean[] enemyVisible;

    int playerX;

    int playerVelocityX;

    int playerVelocityY;

    byte playerWeapon;

    byte playerState;

    boolean hasShield;

    byte[] bulletFrameIds;

    byte[][] bulletBoxes;

    Image bossImage;

    byte[] bossPartStates;

    short[] itemPositions;

    int itemCount;

    byte[][] explosionBoxes;

    byte[][] effectBoxes;

    /**
     * 20 slots of 5 shorts each.
     */
    short[] effectX;

    short[] glyphOffsets;

    // Each projectile takes 5 shorts: [0] type (high byte) and parameter (low bits),
    // [1] direction (high byte) and tick (low byte), [2] animation set (high byte) and frame (low byte),
    // [3] x, [4] y.
    public void updateActors()
    {
        byte[] rect = null;

        for (int i = 0; i < 20; i++)
        {
            // A first short of 0 marks a free slot, and every removal below writes 0 there.
            if (this.effectX[i * 5] == 0)
            {
                continue;
            }

            // tKill records a hit on the hero or the stage-1 target. Each type decides whether
            // that ends it, and some ignore it.
            int tKill = 0;

            // This increments the whole short to advance the low-byte tick. A carry past 255 would
            // change the direction byte, so long-lived types clear the tick with &= 65280 before
            // that.
            this.effectX[i * 5 + 1]++;

            // The hero is hit only when hasShield is false, playerWeapon is 0 and playerX >> 12 is
            // not 9. In stage 2 the slot's enemyVisible flag must also match playerState: set with
            // 1, clear with 0.
            if (!this.hasShield && this.playerWeapon == 0
                    && this.playerX >> 12 != 9
                    && (this.hashA != 2
                            || (this.playerState == 1 && this.enemyVisible[i])
                            || (this.playerState == 0 && !this.enemyVisible[i])
                            || this.hashA != 2))
            {
                // rect holds x-min, x-max, y-min and y-max offsets from the slot position.
                rect = this.getFrameRect(i);
                if (this.checkRectCollision(
                    this.effectX[i * 5 + 3] + rect[0], this.effectX[i * 5 + 3] + rect[1],
                        this.effectX[i * 5 + 4] + rect[2], this.effectX[i * 5 + 4] + rect[3]))
                {
                    this.beginDying();
                    tKill = 1;
                }
            }

            if (this.hashA == 1 && this.stage > 2192 && this.stage < 3912
                    && (this.glyphOffsets[24] >> 8) > 5
                    && (this.glyphOffsets[24] & 255) > 0)
            {
                if (rect == null)
                {
                    rect = this.getFrameRect(i);
                }

                // The target box is 72 wide, centred on glyphOffsets[25], and 44 tall, ending at
                // glyphOffsets[26]. The low byte of glyphOffsets[24] is above 0 here, so the
                // decrement never borrows from the high byte.
                if (this.intersects(
                    this.effectX[i * 5 + 3] + rect[0], this.effectX[i * 5 + 3] + rect[1],
                        this.effectX[i * 5 + 4] + rect[2], this.effectX[i * 5 + 4] + rect[3],
                        this.glyphOffsets[25] - 36, this.glyphOffsets[25] + 36, this.glyphOffsets[26] - 44, this.glyphOffsets[26]))
                {
                    this.glyphOffsets[24]--;
                    tKill = 1;
                }
            }

            // Cleared so the next slot computes its own rectangle.
            rect = null;

            // The type byte is masked with 255 after the shift because types 128 and up make the
            // short negative, and the shift keeps the sign. 205<<8 is stored as -13056, -13056 >>
            // 8 is -51, and -51 & 255 is 205.
            switch (this.effectX[i * 5 + 0] >> 8 & 255)
            {
                case 1:
                    if (this.effectX[i * 5 + 2] >> 8 == 7)
                    {
                        if (this.hashA == 4)
                        {
                            this.effectX[i * 5 + 3] -= 4;
                        }

                        // Every third tick of the 15-tick burst adds a splash at an x offset of
                        // (tick % 5 - 3) * 4, which runs from -12 to +4. Tick 6 gives -8.
                        if ((this.effectX[i * 5 + 1] & 255) % 3 == 0)
                        {
                            this.addSpriteSlot(5,
                                this.effectX[i * 5 + 3]
                                        + (((this.effectX[i * 5 + 1] & 255) % 5) - 3) * 4,
                                this.effectX[i * 5 + 4],
                                this.hashA == 4 ? 11 : 6,
                                this.hashA == 4 ? 12 : 2);
                        }

                        if ((this.effectX[i * 5 + 1] & 255) == 15)
                        {
                            this.effectX[i * 5] = 0;
                        }

                        break;
                    }

                    if ((this.effectX[i * 5 + 1] & 255) > 3)
                    {
                        this.effectX[i * 5 + 2]++;
                        if ((this.effectX[i * 5 + 1] & 255) > 240)
                        {
                            // Wraps the tick before it can carry into the direction byte.
                            this.effectX[i * 5 + 1] &= 65280;
                        }
                    }

                    // cosine and sine come back in thousandths, so cos * speed / 1000 is pixels
                    // per tick, truncated toward zero. A cosine of 866 at speed 5 gives 4330 /
                    // 1000 = 4. y is subtracted because screen y grows downward.
                    this.effectX[i * 5 + 3] +=
                            this.cosine(this.effectX[i * 5 + 1] >> 8)
                                    * (this.effectX[i * 5 + 0] & 127) / 1000;

                    if ((this.effectX[i * 5 + 1] & 255) < 11 && this.hashA != 4)
                    {
                        this.effectX[i * 5 + 4] -= 8;
                    }
                    else
                    {
                        this.effectX[i * 5 + 4] += 8;
                    }

                    if ((this.hashA == 1 && this.effectX[i * 5 + 4] >= 200)
                            || (this.hashA == 4 && this.effectX[i * 5 + 4] >= 180)
                            || (this.hashA == 3 && this.effectX[i * 5 + 4] >= this.lives + 176)
                            || tKill != 0)
                    {
                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4],
                                this.hashA == 4 ? 11 : 6,
                                this.hashA == 4 ? 12 : 2);
                        this.effectX[i * 5 + 1] &= 65280;
                        // 1792 is set 7 frame 0. The next tick takes the burst branch at the top
                        // of this case, which frees the slot at tick 15, so the slot stays live
                        // until then.
                        this.effectX[i * 5 + 2] = 1792;
                    }

                    // Pinning y at lives - 32 keeps a rising shot just inside the cull test at
                    // the end, which frees only y below lives - 32.
                    if (this.effectX[i * 5 + 4] < this.lives - 32)
                    {
                        this.effectX[i * 5 + 4] = (short) (this.lives - 32);
                    }
                    break;
                case 2:
                    if ((this.effectX[i * 5 + 1] & 255) > 3)
                    {
                        this.effectX[i * 5 + 2]++;
                        this.effectX[i * 5 + 1] &= 65280;
                    }

                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;

                    if (this.bossDefeated)
                    {
                        int tTile = this.getTileAttribute(
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4]);

                        if (tTile == 1)
                        {
                            this.effectX[i * 5] = 0;
                        }
                        else if (this.hashA == 2 && this.hashB == 0)
                        {
                            // In stage 2 phase 0, classifyMove decides the shot's fate. 0 removes
                            // it, and 2 or 3 clear or set its enemyVisible flag, which the hero-hit
                            // test compares with playerState.
                            int tTile2 = this.classifyMove(tTile,
                                this.wrapAngle(this.effectX[i * 5 + 1] >> 8),
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4],
                                this.enemyVisible[i] ? 1 : 0);

                            if (tTile2 == 0)
                            {
                                this.effectX[i * 5] = 0;
                            }
                            else if (tTile2 == 2)
                            {
                                this.enemyVisible[i] = false;
                            }
                            else if (tTile2 == 3)
                            {
                                this.enemyVisible[i] = true;
                            }
                        }
                    }

                    if (tKill != 0)
                    {
                        this.effectX[i * 5] = 0;
                    }
                    break;
                case 3:
                    if (this.hashA == 4)
                    {
                        this.effectX[i * 5 + 3] +=
                                this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                        this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    }
                    break;
                case 4:
                    if ((this.effectX[i * 5 + 0] & 255) != 0 && tKill == 0)
                    {
                        if ((this.effectX[i * 5 + 1] >> 8) == 6)
                        {
                            // Direction 6 climbs 8 per tick and closes on the hero's x by 2.
                            if (this.playerVelocityX > this.effectX[i * 5 + 3])
                            {
                                this.effectX[i * 5 + 3] += 2;
                            }
                            else if (this.playerVelocityX < this.effectX[i * 5 + 3])
                            {
                                this.effectX[i * 5 + 3] -= 2;
                            }

                            this.effectX[i * 5 + 4] -= 8;
                        }
                        else
                        {
                            // The frame advances once and then holds at 1.
                            if ((this.effectX[i * 5 + 2] & 255) != 1)
                            {
                                this.effectX[i * 5 + 2]++;
                            }

                            int tRef = 0;

                            // Headings whose cosine is -866 fly straight for 8 ticks. Direction 12
                            // outside stage 4 waits 24 ticks, and others skip straight-line
                            // flight.
                            if (this.cosine(this.effectX[i * 5 + 1] >> 8) == -866)
                            {
                                tRef = 8;
                            }
                            else if ((this.effectX[i * 5 + 1] >> 8) == 12
                                    && this.hashA != 4)
                            {
                                tRef = 24;
                            }

                            if ((this.effectX[i * 5 + 1] & 255) < tRef
                                    && (this.effectX[i * 5 + 1] >> 8) != 12)
                            {
                                this.effectX[i * 5 + 3] +=
                                        this.cosine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                                this.effectX[i * 5 + 4] -=
                                        this.sine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                            }
                            else if ((this.effectX[i * 5 + 1] & 255) == tRef)
                            {
                                // &= 255 sets direction 0 and keeps the tick.
                                this.effectX[i * 5 + 1] &= 255;
                            }
                            else if (this.hashA == 4 && this.hashB == 2)
                            {
                                this.effectX[i * 5 + 4] += 2;

                                if (this.playerVelocityX > this.effectX[i * 5 + 3])
                                {
                                    // Setting [1] to 0 faces direction 0 and restarts the tick;
                                    // 3072 below is direction 12 with tick 0.
                                    this.effectX[i * 5 + 1] = 0;
                                    this.effectX[i * 5 + 3] += 2;
                                }
                                else if (this.playerVelocityX < this.effectX[i * 5 + 3])
                                {
                                    this.effectX[i * 5 + 3] -= 2;
                                    this.effectX[i * 5 + 1] = 3072;
                                }
                            }
                            else
                            {
                                // Otherwise the shot closes on the hero's y by 1 per tick.
                                // Direction 12, or stage 3 phase 2, drifts along the heading at 6;
                                // any other case moves right 4.
                                if (this.playerVelocityY > this.effectX[i * 5 + 4])
                                {
                                    this.effectX[i * 5 + 4]++;
                                }
                                else if (this.playerVelocityY < this.effectX[i * 5 + 4])
                                {
                                    this.effectX[i * 5 + 4]--;
                                }

                                if ((this.effectX[i * 5 + 1] >> 8) == 12
                                        || (this.hashA == 3 && this.hashB == 2))
                                {
                                    this.effectX[i * 5 + 3] +=
                                            this.cosine(this.effectX[i * 5 + 1] >> 8) * 6 / 1000;
                                }
                                else
                                {
                                    this.effectX[i * 5 + 3] += 4;
                                }
                            }
                        }

                        // Every 4th tick leaves a trail sprite facing 12 steps round from the
                        // heading. The tick wraps at 120 with the direction kept.
                        if ((this.effectX[i * 5 + 1] & 255) % 4 == 0 && (this.hashA != 4 || this.hashB != 2))
                        {
                            if ((this.effectX[i * 5 + 1] & 255) >= 120)
                            {
                                this.effectX[i * 5 + 1] &= 65280;
                            }

                            this.addSpriteSlot(8,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4],
                                ((this.effectX[i * 5 + 1] >> 8) + 12) % 24, 8);
                        }
                    }
                    else
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4] + 4,
                            ((this.effectX[i * 5 + 1] >> 8) + 12) % 24, 4);
                    }
                    break;
                case 5:
                    // The fall speeds up each tick: y grows by 2 + tick, so tick 1 moves 3 and
                    // tick 5 moves 7.
                    this.effectX[i * 5 + 3] -= this.effectX[i * 5 + 0] & 127;
                    this.effectX[i * 5 + 4] += 2 + (this.effectX[i * 5 + 1] & 255);

                    if (this.effectX[i * 5 + 4] >= 200 || tKill != 0)
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 6, 1);
                    }
                    break;
                case 6:
                    // The target row is 60 + direction byte * 32, so byte 2 gives 124. y moves in
                    // steps of 4 and stops only on exact equality, so the start y must be a
                    // multiple of 4 away from the row. At the row the shot slides left 8 per tick.
                    if (this.effectX[i * 5 + 4] != 60 + (this.effectX[i * 5 + 1] >> 8) * 32)
                    {
                        if ((this.effectX[i * 5 + 1] & 255) < 11)
                        {
                            this.effectX[i * 5 + 3] += 3;
                        }

                        if (this.effectX[i * 5 + 4] > 60 + (this.effectX[i * 5 + 1] >> 8) * 32)
                        {
                            this.effectX[i * 5 + 4] -= 4;
                        }
                        else
                        {
                            this.effectX[i * 5 + 4] += 4;
                        }
                    }
                    else
                    {
                        this.effectX[i * 5 + 3] -= 8;
                    }

                    if ((this.effectX[i * 5 + 1] & 255) % 2 == 0)
                    {
                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 18, 0);
                    }
                    break;
                case 7:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    // 1536 is set 6, and the frame follows highScore % 3 instead of counting.
                    this.effectX[i * 5 + 2] = (short) (1536 + (this.highScore % 3));
                    break;
                case 100:
                    if ((this.effectX[i * 5 + 0] & 255) != 0
                            && this.effectX[i * 5 + 4] < 192)
                    {
                        // The direction byte acts as a strength here. The shot rises 12 + tRef / 5
                        // below tick 6, rises half of 6 + tRef / 10 to tick 8, holds to tick 11,
                        // falls by that half to tick 14, then falls 6 + tRef / 10. With tRef 23
                        // that is rise 16, rise 4, hold, fall 4, fall 8.
                        int tRef = this.effectX[i * 5 + 1] >> 8;

                        if ((this.effectX[i * 5 + 1] & 255) < 6)
                        {
                            this.effectX[i * 5 + 4] -= 12 + tRef / 5;
                            this.effectX[i * 5 + 3] += tRef % 10 / 2;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 9)
                        {
                            this.effectX[i * 5 + 4] -= (6 + tRef / 10) / 2;
                            this.effectX[i * 5 + 2] = 1;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 12)
                        {
                            this.effectX[i * 5 + 2] = 2;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 15)
                        {
                            this.effectX[i * 5 + 4] += (6 + tRef / 10) / 2;
                            this.effectX[i * 5 + 3] += tRef % 10 / 2;
                            this.effectX[i * 5 + 2] = 3;
                        }
                        else
                        {
                            this.effectX[i * 5 + 4] += 6 + tRef / 10;
                            this.effectX[i * 5 + 2] = 4;
                        }

                        this.effectX[i * 5 + 3] -= tRef % 10;
                    }
                    else
                    {
                        this.effectX[i * 5] = 0;

                        int size = 0;

                        // The end effect's size follows the phase reached: 6, 9, 12, 15 or 18.
                        if ((this.effectX[i * 5 + 1] & 255) < 6)
                        {
                            size = 6;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 9)
                        {
                            size = 9;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 12)
                        {
                            size = 12;
                        }
                        else if ((this.effectX[i * 5 + 1] & 255) < 15)
                        {
                            size = 15;
                        }
                        else
                        {
                            size = 18;
                        }

                        this.addSpriteSlot(6,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4], size, 8);
                    }
                    break;
                case 101:
                    int spdY = (this.effectX[i * 5 + 0] & 127) - 9;

                    if (spdY != 0 && this.effectX[i * 5 + 4] < 180 && tKill == 0)
                    {
                        this.effectX[i * 5 + 3] -= (this.effectX[i * 5 + 1] >> 8) - 6;
                        this.effectX[i * 5 + 4] -= spdY;

                        if ((this.effectX[i * 5 + 0] & 127) > 0
                                && (this.effectX[i * 5 + 1] & 255) % 3 == 0)
                        {
                            // Every third tick takes 1 from the low 7 bits; the & 127 > 0 test
                            // keeps this from borrowing into the type byte. At 14 (spdY 5) a
                            // further 9 is taken, giving 4 and spdY -5, so a climb at 5 turns
                            // straight into a fall at 5. The count stops at 0, so the fall tops
                            // out at 9. A start of 12 climbs at 3, then 2, then 1, and ends when
                            // it reaches 9 (spdY 0).
                            this.effectX[i * 5]--;

                            if (spdY == 5)
                            {
                                this.effectX[i * 5] -= 9;
                            }
                        }
                    }
                    else
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(6,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 18, 0);
                    }

                    this.effectX[i * 5 + 2]++;

                    if ((this.effectX[i * 5 + 2] & 255) >= 4)
                    {
                        this.effectX[i * 5 + 2] &= 65280;
                    }
                    break;
                case 102:
                    if ((this.effectX[i * 5 + 0] & 255) != 0
                            && this.effectX[i * 5 + 4] < 180)
                    {
                        if ((this.effectX[i * 5 + 1] & 255) < 12)
                        {
                            this.effectX[i * 5 + 4] -= 10;
                        }
                        else
                        {
                            this.effectX[i * 5 + 4] += 10;
                        }

                        this.effectX[i * 5 + 2]++;

                        if ((this.effectX[i * 5 + 2] & 255) >= 4)
                        {
                            this.effectX[i * 5 + 2] &= 65280;
                        }
                    }
                    else
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 6, 4);
                    }
                    break;
                case 103:
                    if (this.effectX[i * 5 + 4] >= 180)
                    {
                        this.effectX[i * 5] = 0;
                    }
                    else
                    {
                        this.effectX[i * 5 + 4] += this.effectX[i * 5 + 0] & 127;
                        this.effectX[i * 5 + 2]++;

                        if ((this.effectX[i * 5 + 2] & 255) >= 3)
                        {
                            this.effectX[i * 5 + 2] &= 65280;
                        }
                    }
                    break;
                case 104:
                    if ((this.effectX[i * 5 + 2] & 255) == 0)
                    {
                        this.effectX[i * 5 + 4] -= this.effectX[i * 5 + 0] & 127;

                        if ((this.effectX[i * 5 + 1] & 255) % 2 == 0)
                        {
                            this.addSpriteSlot(12,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4] + 8, 6, 0);
                        }

                        // Past y -8 the shot switches to falling: frame 1, y pinned at -8, and the
                        // tick reset so the fall timing starts fresh.
                        if (this.effectX[i * 5 + 4] < -8)
                        {
                            this.effectX[i * 5 + 2]++;
                            this.effectX[i * 5 + 4] = -8;
                            this.effectX[i * 5 + 1] &= 65280;
                        }
                    }
                    else
                    {
                        if ((this.effectX[i * 5 + 1] & 255) == 10)
                        {
                            this.effectX[i * 5 + 2]++;
                        }

                        this.addSpriteSlot(9,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4] - 6, 18, 2);

                        this.effectX[i * 5 + 4] += 10;
                        // The horizontal step grows as the tick nears 20, scaled by the cosine in
                        // thousandths. 80 / (20 - tick) - 4 is 0 at tick 1, 4 at tick 10 and 16 at
                        // tick 16.
                        this.effectX[i * 5 + 3] +=
                                (80 / (20 - (this.effectX[i * 5 + 1] & 255)) - 4)
                                        * this.cosine(this.effectX[i * 5 + 1] >> 8) / 1000;

                        this.addSpriteSlot(9,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4] - 8, 18, 4);

                        // Freed once x leaves the 240-wide view, which is tighter than the shared
                        // cull at the end.
                        if (this.effectX[i * 5 + 3] < this.stage
                                || this.effectX[i * 5 + 3] > this.stage + 240)
                        {
                            this.effectX[i * 5] = 0;
                        }
                    }
                    break;
                case 105:
                    int tRef2 = this.effectX[i * 5 + 1] >> 8;

                    if (this.effectX[i * 5 + 4] >= 168 && tRef2 == 18)
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 6, 4);
                    }
                    else
                    {
                        this.effectX[i * 5 + 3] += this.cosine(tRef2) * (this.effectX[i * 5 + 0] & 127) / 1000;
                        this.effectX[i * 5 + 4] -= this.sine(tRef2) * ((this.effectX[i * 5 + 0] & 127) + 3) / 1000;

                        if ((this.effectX[i * 5 + 1] & 255) % 3 == 0 && (tRef2 <= 6 || tRef2 > 18))
                        {
                            if (tRef2 != 0)
                            {
                                // The subtraction binds before the shift, so this is (tRef2 - 1)
                                // << 8. Writing only the direction also resets the tick, so the
                                // next turn comes 3 ticks later. From 6 the heading goes 5, ...,
                                // 0, 23, ..., 18 and holds 18 until y reaches 168. Headings 7 to
                                // 18 never turn.
                                this.effectX[i * 5 + 1] = (short) (tRef2 - 1 << 8);
                            }
                            else
                            {
                                this.effectX[i * 5 + 1] = 23 << 8;
                            }
                        }

                        this.effectX[i * 5 + 2]++;
                        if ((this.effectX[i * 5 + 2] & 255) >= 3)
                        {
                            this.effectX[i * 5 + 2] &= 65280;
                        }
                    }
                    break;
                case 106:
                    // While at frame 0 the shot flies 16 per tick and is held inside x 4304 to
                    // 4528, y 40 to 204. Each wall it touches adds one to the frame, so a corner
                    // adds two.
                    if ((this.effectX[i * 5 + 2] & 255) == 0)
                    {
                        this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;
                        this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;

                        if (this.effectX[i * 5 + 3] <= 4304)
                        {
                            this.effectX[i * 5 + 3] = 4304;
                            this.effectX[i * 5 + 2]++;
                        }

                        if (this.effectX[i * 5 + 3] >= 4528)
                        {
                            this.effectX[i * 5 + 3] = 4528;
                            this.effectX[i * 5 + 2]++;
                        }

                        if (this.effectX[i * 5 + 4] <= 40)
                        {
                            this.effectX[i * 5 + 4] = 40;
                            this.effectX[i * 5 + 2]++;
                        }

                        if (this.effectX[i * 5 + 4] >= 204)
                        {
                            this.effectX[i * 5 + 4] = 204;
                            this.effectX[i * 5 + 2]++;
                        }
                    }
                    else
                    {
                        // The tick is not reset on contact, so the frame rises at ticks 15, 20, 25
                        // and so on. At frame 4 the shot splits into two type 206 shots at 11 and
                        // 13 steps round from its heading, then frees itself.
                        if ((this.effectX[i * 5 + 1] & 255) % 5 == 0 && (this.effectX[i * 5 + 1] & 255) > 10)
                        {
                            this.effectX[i * 5 + 2]++;
                        }

                        if ((this.effectX[i * 5 + 2] & 255) == 4)
                        {
                            this.addEffect(206,
                                this.effectX[i * 5 + 3], this.effectX[i * 5 + 4],
                                ((this.effectX[i * 5 + 1] >> 8) + 11) % 24, 5, (byte) 128);
                            this.addEffect(206,
                                this.effectX[i * 5 + 3], this.effectX[i * 5 + 4],
                                ((this.effectX[i * 5 + 1] >> 8) + 13) % 24, 5, (byte) 128);

                            this.effectX[i * 5] = 0;
                        }
                    }
                    break;
                case 107:
                    if ((this.effectX[i * 5 + 1] & 255) >= 5)
                    {
                        this.effectX[i * 5 + 3] +=
                                this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                        this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;

                        if ((this.effectX[i * 5 + 1] & 255) == 15)
                        {
                            if ((this.effectX[i * 5 + 0] & 127) != 0
                                    && this.itemCount < 480)
                            {
                                // The slot turns into type 205 (52480 is 205<<8) with one less in
                                // the low 7 bits and bit 7 set. 3072 gives direction 12 with tick
                                // 0, and 5376 gives set 21 frame 0. Types 107 and 205 keep turning
                                // into each other, so that low-7-bit count ends the chain: a 107
                                // that reaches tick 15 with 0 there is freed.
                                this.effectX[i * 5] = (short) (52480 + ((this.effectX[i * 5 + 0] & 127) - 1)
                                        | 128);
                                this.effectX[i * 5 + 1] = 3072;
                                this.effectX[i * 5 + 2] = 5376;
                            }
                            else
                            {
                                this.effectX[i * 5] = 0;
                            }
                        }
                    }

                    this.effectX[i * 5 + 2] =
                            (short) ((this.effectX[i * 5 + 2] & 65534) | (this.highScore & 1));
                    // This continue skips the frame-limit check and the off-screen cull at the end
                    // of the loop. A type 107 slot is freed only by its own branch.
                    continue;
                case 108:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;

                    if (this.effectX[i * 5 + 4] > 180)
                    {
                        this.addSpriteSlot(6,
                            this.effectX[i * 5 + 3], this.effectX[i * 5 + 4], 11, 12);

                        this.effectX[i * 5] = 0;
                    }
                    break;
                case 109:
                    this.effectX[i * 5 + 3] += 2;
                    // y follows bossPartStates[1] + bossPath[2] + 117. Here the low byte of the
                    // first short is an itemPositions index, and the shot ends when that sprite's
                    // first word has a zero low byte, or after 30 ticks.
                    this.effectX[i * 5 + 4] = (short) (77 + this.bossPartStates[1] + this.bossPath[2] + 40);
                    this.effectX[i * 5 + 2]++;

                    if ((this.effectX[i * 5 + 1] & 255) % 2 == 0)
                    {
                        this.addSpriteSlot(19,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4] + 40,
                            12 - this.nextRandomLimit(3), 8);
                    }

                    if ((this.effectX[i * 5 + 1] & 255) > 30
                            || (this.itemPositions[(this.effectX[i * 5] & 255) * 5 + 0] & 255) == 0)
                    {
                        this.effectX[i * 5] = 0;
                    }
                    break;
                case 110:
                    if ((this.effectX[i * 5 + 0] & 255) != 0
                            && tKill == 0
                            && (this.effectX[i * 5 + 1] & 255) != 50)
                    {
                        // Same row approach as type 6, with rows at 64 + byte * 8 and a slide of
                        // 2, and the same multiple-of-4 rule. The shot ends at tick 50, on a hit,
                        // or when the low byte of the first short is 0.
                        if (this.effectX[i * 5 + 4] != 64 + (this.effectX[i * 5 + 1] >> 8) * 8)
                        {
                            if (this.effectX[i * 5 + 4] > 64 + (this.effectX[i * 5 + 1] >> 8) * 8)
                            {
                                this.effectX[i * 5 + 4] -= 4;
                            }
                            else
                            {
                                this.effectX[i * 5 + 4] += 4;
                            }
                        }
                        else
                        {
                            this.effectX[i * 5 + 3] -= 2;
                        }
                    }
                    else
                    {
                        this.effectX[i * 5] = 0;

                        this.addSpriteSlot(5,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4] + 4,
                            ((this.effectX[i * 5 + 1] >> 8) + 12) % 24, 4);
                    }
                    break;
                case 111:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 8 / 1000;
                    this.effectX[i * 5 + 2]++;

                    if ((this.effectX[i * 5 + 1] & 255) == 3
                            || (this.effectX[i * 5 + 1] & 255) == 6)
                    {
                        // Writing [2] sets set and frame together, giving set 0 with frame 0 or 3.
                        this.effectX[i * 5 + 2] = 0;
                    }

                    if ((this.effectX[i * 5 + 1] & 255) == 9
                            || (this.effectX[i * 5 + 1] & 255) == 12
                            || (this.effectX[i * 5 + 1] & 255) == 15)
                    {
                        this.effectX[i * 5 + 2] = 3;
                    }

                    if (!((this.effectX[i * 5 + 1] & 255) == 18 || tKill != 0))
                    {
                        break;
                    }

                    this.addSpriteSlot(10,
                        this.effectX[i * 5 + 3],
                        this.effectX[i * 5 + 4],
                        this.effectX[i * 5 + 1] >> 8, 4);

                    this.effectX[i * 5] = 0;
                    break;
                case 112:
                    this.effectX[i * 5 + 2]++;

                    // The heading turns one step per tick toward the hero's sector, wrapping mod
                    // 24 (+23 is -1), so reaching the far side takes 12 ticks.
                    int newDir = this.effectX[i * 5 + 1] >> 8;
                    int newDir2 = this.directionSector(
                        this.effectX[i * 5 + 3],
                        this.effectX[i * 5 + 4],
                        this.playerVelocityX, this.playerVelocityY);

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

                        this.effectX[i * 5 + 1] =
                                (short) ((newDir << 8) + (this.effectX[i * 5 + 1] & 255));
                    }

                    this.effectX[i * 5 + 3] += this.cosine(newDir) * 6 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(newDir) * 6 / 1000;

                    if ((this.effectX[i * 5 + 1] & 255) == 20 || tKill != 0)
                    {
                        this.addSpriteSlot(10,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4],
                            this.effectX[i * 5 + 1] >> 8, 4);

                        this.effectX[i * 5] = 0;
                    }
                    break;
                case 113:
                    this.effectX[i * 5 + 2]++;

                    if ((this.effectX[i * 5 + 1] & 255) > 16)
                    {
                        this.effectX[i * 5 + 3] +=
                                this.cosine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;
                        this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;
                    }
                    else if ((this.effectX[i * 5 + 1] & 255) > 8)
                    {
                        // Ticks 9 to 16 each add a type 113 copy at speed 2. Adding 16 to the
                        // copy's tick pushes it toward the moving stretch above 16.
                        int tRef9 = this.addEffect(113,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4],
                            this.effectX[i * 5 + 1] >> 8, 2, (byte) 128);

                        if (tRef9 != -1)
                        {
                            this.effectX[tRef9 * 5 + 1] += 16;
                        }
                    }
                    break;
                case 200:
                    this.effectX[i * 5 + 4] -= this.effectX[i * 5 + 0] & 127;
                    this.effectX[i * 5 + 2]++;
                    break;
                case 201:
                    // Frame 0 is skipped, so the set plays from frame 1.
                    if ((this.effectX[i * 5 + 2] & 255) == 0)
                    {
                        this.effectX[i * 5 + 2]++;
                    }

                    int baseX = 0;
                    int step = this.effectX[i * 5 + 1] & 255;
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
                                this.addEffect(103,
                                    this.effectX[i * 5 + 3],
                                    this.effectX[i * 5 + 4], 18, 3, (byte) -118);
                            }
                            baseX = 80;
                            divisor = 1;
                            scale = 1;
                        }
                        else
                        {
                            this.addEffect(103,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4], 18, 3, (byte) -116);
                            baseX = 0;
                            divisor = 5;
                            scale = 9;
                        }
                    }
                    else
                    {
                        if (step % 3 == 0)
                        {
                            this.addEffect(103,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4], 18, 3, (byte) -122);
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
                    this.effectX[i * 5 + 4] = (short) (baseX + step * step * scale / divisor);

                    // The tick wraps at 120, so the six 20-tick spans repeat.
                    if ((this.effectX[i * 5 + 1] & 255) == 120)
                    {
                        this.effectX[i * 5 + 1] &= 65280;
                    }
                    break;
                case 202:
                    this.effectX[i * 5 + 3] -= this.effectX[i * 5 + 0] & 127;
                    break;
                case 203:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;

                    if (this.isSolid(
                        this.effectX[i * 5 + 3], this.effectX[i * 5 + 4]))
                    {
                        this.addSpriteSlot(6,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4], 6, 2);

                        this.effectX[i * 5] = 0;
                    }
                    break;
                case 204:
                    this.effectX[i * 5 + 2] ^= 1;

                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 16 / 1000;

                    // The shot lives only inside x 4304 to 4528, y 40 to 208, so one spawned
                    // outside ends on its first update.
                    if (this.effectX[i * 5 + 3] >= 4304
                            && this.effectX[i * 5 + 3] <= 4528
                            && this.effectX[i * 5 + 4] >= 40
                            && this.effectX[i * 5 + 4] <= 208)
                    {
                        break;
                    }

                    this.addSpriteSlot(19,
                        this.effectX[i * 5 + 3],
                        this.effectX[i * 5 + 4],
                        ((this.effectX[i * 5 + 1] >> 8) + 12) % 24, 5);

                    this.effectX[i * 5] = 0;
                    break;
                case 205:
                    this.effectX[i * 5 + 2]++;

                    if ((this.effectX[i * 5 + 2] & 255) >= 4)
                    {
                        this.effectX[i * 5 + 2] &= 65280;
                    }

                    if ((this.effectX[i * 5 + 1] & 255) == 10)
                    {
                        byte target = this.wrapAngle(
                            this.directionSector(this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4],
                                this.playerVelocityX, this.playerVelocityY));

                        this.effectX[i * 5 + 1] = (short) ((target << 8)
                                + (this.effectX[i * 5 + 1] & 255));
                    }
                    else if ((this.effectX[i * 5 + 1] & 255) > 15)
                    {
                        int tRef12 = 0;

                        if ((this.effectX[i * 5 + 1] & 255) == 20)
                        {
                            // The slot turns itself into type 107 (27392 is 107<<8), keeping the
                            // low 7 bits and setting bit 7. Its tick becomes 0 and its animation
                            // set 1 frame 0 (256). Setting tRef12 to i lets the code below treat
                            // this slot like a new child.
                            this.effectX[i * 5] =
                                    (short) (27392 + ((this.effectX[i * 5 + 0] & 127) | 128));
                            this.effectX[i * 5 + 1] &= 65280;
                            this.effectX[i * 5 + 2] = 256;
                            tRef12 = i;
                        }
                        else
                        {
                            // Ticks 16 to 19 each add a type 107 child on this slot's heading,
                            // with 1 in its low bits. A result of -1 means no slot was given, and
                            // the adjustment below is skipped.
                            tRef12 = this.addEffect(107,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4],
                                this.effectX[i * 5 + 1] >> 8, 1, (byte) 128);
                        }

                        if (tRef12 != -1)
                        {
                            int tRef13 = this.effectX[i * 5 + 1] >> 8;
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
                            this.effectX[tRef12 * 5 + 1] += 4;
                            this.effectX[tRef12 * 5 + 2] +=
                                    tRef14 + (this.effectX[i * 5 + 1] & 255) % 2;
                        }
                    }
                    // Like type 107, this skips the frame-limit check and the off-screen cull. A
                    // type 205 slot ends only by turning itself back into type 107.
                    continue;
                case 206:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    this.effectX[i * 5 + 2]++;
                    break;
                case 207:
                    this.effectX[i * 5 + 3] += this.cosine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;
                    this.effectX[i * 5 + 4] -= this.sine(this.effectX[i * 5 + 1] >> 8) * 12 / 1000;

                    if (this.effectX[i * 5 + 4] >= 176)
                    {
                        this.effectX[i * 5 + 1] =
                                (short) (3072 + (this.effectX[i * 5 + 1] & 255));
                        this.effectX[i * 5 + 2] ^= 1;

                        if ((this.effectX[i * 5 + 1] & 255) % 2 == 0)
                        {
                            this.addSpriteSlot(5,
                                this.effectX[i * 5 + 3],
                                this.effectX[i * 5 + 4], 4, 12);
                        }
                    }
                    else
                    {
                        this.addSpriteSlot(19,
                            this.effectX[i * 5 + 3],
                            this.effectX[i * 5 + 4], 6, 0);
                    }
                    break;
                default: break;
            }

            if ((this.effectX[i * 5 + 0] >> 8 & 255) >= 200)
            {
                // Types 200 and up play their set once and are freed after its last frame. Sets 50
                // and up skip this check.
                if (this.effectX[i * 5 + 2] >> 8 < 50
                        && (this.effectX[i * 5 + 2] & 255) >= this.bulletBoxes[this.effectX[i * 5 + 2] >> 8].length)
                {
                    this.effectX[i * 5] = 0;
                }
            }
            else if ((this.effectX[i * 5 + 0] >> 8 & 255) >= 100)
            {
                // Types 100 to 199 loop their set using effectBoxes.
                if ((this.effectX[i * 5 + 2] & 255) >= this.effectBoxes[this.effectX[i * 5 + 2] >> 8].length)
                {
                    this.effectX[i * 5 + 2] &= 65280;
                }
            }
            else if (this.effectX[i * 5] != 0
                    && (this.effectX[i * 5 + 2] & 255) >= this.explosionBoxes[this.effectX[i * 5 + 2] >> 8].length)
            {
                this.effectX[i * 5 + 2] &= 65280;
            }

            // Culled 16 pixels past the 240 by 224 view on the left, right and bottom, and 32
            // above it.
            if (this.effectX[i * 5 + 3] > this.stage + 240 + 16
                    || this.effectX[i * 5 + 3] < this.stage - 16
                    || this.effectX[i * 5 + 4] > this.lives + 224 + 16
                    || this.effectX[i * 5 + 4] < this.lives - 32)
            {
                this.effectX[i * 5] = 0;
            }
        }
    }
}
