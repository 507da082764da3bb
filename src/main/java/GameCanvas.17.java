import com.nokia.mid.ui.FullCanvas;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    boolean soundEnabled;
    int level;
    int score;
    long lastTime;
    byte mode;
    boolean paused;
    byte menuIndex;
    int stage;
    int lives;
    boolean bossAwake;
    boolean bossActive;
    byte hashB;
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
    int playerVelocityX;
    int playerVelocityY;
    byte[][] bossBoxes;
    byte[] bossPartStates;

    // 每个精灵占 5 个 short：[状态, 方向/计时, 帧, x, y]
    short[] itemPositions;

    byte[][] effectData;
    byte[][] textData;
    
    public void stepSprite(int index) {
		// 768 is state 3 with the low byte still zero, and 512 is row 2, frame 0. The direction
		// byte is kept.
		if (((this.itemPositions[index * 5 + 0] & 255) == 0)) {
			this.itemPositions[index * 5 + 0] = 768;
			this.itemPositions[index * 5 + 1] &= 65280;
			this.itemPositions[index * 5 + 2] = 512;
			this.addScore(100);
		} else {
			// Truncating division: when cosine * 4 is under 1000 in size, x does not move.
			this.itemPositions[index * 5 + 3] += (this.cosine((this.itemPositions[index * 5 + 1] >> 8)) * 4) / 1000;
			this.itemPositions[index * 5 + 2]++;
			if ((this.hashB == 3)
					&& (!this.isSolid(this.itemPositions[index * 5 + 3], this.itemPositions[index * 5 + 4])
							|| (this.absolute(this.playerVelocityX
									- this.itemPositions[index * 5 + 3]) < 4))) {
				// Drops the state by one (high byte) and faces the sprite toward the player: 0 or
				// 12 (3072), half a turn apart.
				this.itemPositions[index * 5] -= 256;
				if (this.playerVelocityX > this.itemPositions[index * 5 + 3]) {
					this.itemPositions[index * 5 + 1] = (short) 0;
				} else {
					if (this.playerVelocityX < this.itemPositions[index * 5 + 3]) {
						this.itemPositions[index * 5 + 1] = (short) 3072;
					}
				}
				this.itemPositions[index * 5 + 2] = (short) 0;
			}
		}
	}

	public void advanceFrame3(int index) {
		// Frames advance on every fifth timer value. After the last frame of the row, the state
		// rises by one and row 4, frame 0 begins.
		if (((this.itemPositions[index * 5 + 1] & 0xff) % 5) == 0) {
			if ((this.itemPositions[index * 5 + 2] & 255) < this.bossBoxes[(this.itemPositions[index * 5 + 2] >> 8)].length
					- 1) {
				this.itemPositions[index * 5 + 2]++;
			} else {
				this.itemPositions[index * 5] += 256;
				this.itemPositions[index * 5 + 2] = (short) 1024;
			}
		}
	}

	public void steerSprite(int index) {
		if (((this.itemPositions[index * 5 + 0] & 255) == 0)) {
			this.addSpriteSlot(5, this.itemPositions[index * 5 + 3], this.itemPositions[index * 5 + 4], 6, 0);
			this.itemPositions[index * 5] = (short) 0;
			this.addScore(300);
		} else {
			if ((this.itemPositions[index * 5 + 3] < (this.stage + 32))
					|| (this.itemPositions[index * 5 + 4] > ((this.lives + 224) - 32))) {
				this.itemPositions[index * 5] += 256;
				this.itemPositions[index * 5 + 2] = (short) 1280;
			} else {
				int angle = this.directionSector(this.itemPositions[index * 5 + 3], this.itemPositions[index * 5 + 4],
						this.playerVelocityX, this.playerVelocityY);
				int direction = this.wrapAngle(angle);
				// Directions lie on a 24-step wheel. The aim picks the row-4 frame: 6 gives 0, 3
				// or 9 gives 1, 0 or 12 gives 2, 15 or 21 gives 3, all others 4.
				if ((direction == 0) || (direction == 12)) {
					this.itemPositions[index * 5 + 2] = (short) 1026;
				} else {
					if ((direction == 3) || (direction == 9)) {
						this.itemPositions[index * 5 + 2] = (short) 1025;
					} else {
						if ((direction == 21) || (direction == 15)) {
							this.itemPositions[index * 5 + 2] = (short) 1027;
						} else {
							if (direction == 6) {
								this.itemPositions[index * 5 + 2] = (short) 1024;
							} else {
								this.itemPositions[index * 5 + 2] = (short) 1028;
							}
						}
					}
				}

				this.itemPositions[index * 5 + 1] = ((short) ((direction << 8) + (this.itemPositions[index * 5
						+ 1] & 255)));
				// Fires when the timer byte equals the level value and then clears it, so that
				// value sets the firing interval.
				if ((this.itemPositions[index * 5 + 1] & 0xff) == this.effectData[this.menuIndex][20]) {
					byte sign;
					// Directions 0..6 and 18..23 mirror the muzzle offset in x.
					if ((direction <= 6) || (direction >= 18)) {
						sign = -1;
					} else {
						sign = 1;
					}

					// bossPartStates holds x,y pairs, indexed by the frame id that bossBoxes gives
					// for the current row and frame.
					byte offsetX = this.bossPartStates[(this.bossBoxes[(this.itemPositions[index
							* 5 + 2] >> 8)][((this.itemPositions[index * 5 + 2]) & 255)] * 2)];
					byte offsetY = this.bossPartStates[(this.bossBoxes[(this.itemPositions[index * 5
							+ 2] >> 8)][((this.itemPositions[index * 5 + 2]) & 255)] * 2) + 1];
					this.addEffect(2,
							this.itemPositions[index * 5 + 3] + ((sign * offsetX) + 0),
							this.itemPositions[index * 5 + 4] + offsetY, angle, 1, (byte) -128);
					this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index * 5 + 1
							]) & 65280));
				}
			}
		}
	}

	public void advanceFrameOnce(int index) {
		if (((this.itemPositions[index * 5 + 1] & 0xff) % 5) == 0) {
			if ((this.itemPositions[index * 5 + 2] & 255) < this.bossBoxes[(this.itemPositions[index * 5
					+ 2] >> 8)].length - 1) {
				this.itemPositions[index * 5 + 2]++;
			} else {
				// At the last frame the timer is cleared instead, so the sprite holds that frame.
				this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index * 5 + 1]) & 65280));
			}
		}
	}

	public void toggleAndDrift(int index) {
		// Flips bit 0 of the frame on every call.
		this.itemPositions[index * 5 + 2] ^= 1;
		// A zero low byte is kept, so the level table never revives a cleared sprite.
		if ((this.itemPositions[index * 5 + 0] & 255) != this.textData[this.hashB][2]) {
			if ((this.itemPositions[index * 5 + 0] & 255) != 0) {
				this.itemPositions[index * 5] = ((short) (((this.itemPositions[index * 5 + 0
						]) >> 8 << 8) + this.textData[this.hashB][2]));
			}
		}

		// Alive: timer 0..9 rises 4, 31..39 sinks 4, other values hold, and 100 restarts the
		// timer. A zero low byte sinks 4 per tick until reaching sprite 1's y (word 9).
		if ((this.itemPositions[index * 5 + 0] & 255) != 0) {
			if ((this.itemPositions[index * 5 + 1] & 255) < 10) {
				this.itemPositions[index * 5 + 4] -= 4;
			} else {
				if ((this.itemPositions[index * 5 + 1] & 255) != 100) {
					if (((this.itemPositions[index * 5 + 1] & 255) > 30) && (this.itemPositions[index
							* 5 + 1] & 255) < 40) {
						this.itemPositions[index * 5 + 4] += 4;
					}
				} else {
					this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index * 5
							+ 1]) & 65280));
				}

			}

		} else if (this.itemPositions[index * 5 + 4] < this.itemPositions[9]) {
			this.itemPositions[index * 5 + 4] += 4;
		}
	}

	public void updateTrackSprite(int index) {
		if ((this.itemPositions[index * 5 + 0] & 255) != this.textData[this.hashB][index]) {
			if ((this.itemPositions[index * 5 + 0] & 255) != 0) {
				this.itemPositions[index * 5] = ((short) (((this.itemPositions[index * 5
						+ 0]) >> 8 << 8) + this.textData[this.hashB][index]));
			}
		}

		int relativeY;
		if ((this.itemPositions[index * 5 + 1] & 255) < 22) {
			this.itemPositions[3] += 2;
			this.itemPositions[4] -= 6;
			this.itemPositions[index * 5 + 3] += 2;
			this.itemPositions[index * 5 + 4] -= 6;
			// -1 in tileTable[1][0] marks the entry as not set up, so this initialisation runs
			// once.
			if (this.tileTable[1][0] == -1) {
				this.tileTable[1][0] = 0;
				this.tileTable[1][4] = 0;
				this.tileTable[1][5] = -1;
			}

			this.tileTable[1][1] = this.itemPositions[index * 5 + 3];
			this.tileTable[1][2] = this.itemPositions[index * 5 + 4];
			if (this.tileTable[1][3] < 11) {
				this.tileTable[1][3]++;
			}

		} else {
			if ((this.itemPositions[index * 5 + 3] - this.stage < 148)
					&& (this.itemPositions[index * 5 + 3] - this.stage > 102)) {
			} else {
				// XOR 12 adds or removes half of the 24-step wheel, turning the sprite around when
				// its x leaves 102..148 past stage.
				this.itemPositions[index * 5
						+ 1] = ((short) ((((this.itemPositions[index * 5 + 1]) & 255)
								+ (((this.itemPositions[index
										* 5 + 1]) >> 8 ^ 12) << 8))));
			}

			this.itemPositions[3] += (this.cosine((this.itemPositions[index * 5
					+ 1] >> 8)) * 4) / 1000;
			this.itemPositions[index * 5 + 3] += (this.cosine((this.itemPositions[index
					* 5 + 1] >> 8)) * 4) / 1000;
			// The wrap goes to 22, not 0, so the first 22 ticks of climbing run only once.
			if ((this.itemPositions[index * 5 + 1] & 255) >= 166) {
				this.itemPositions[index
						* 5 + 1] = ((short) (((this.itemPositions[index * 5 + 1
						]) >> 8 << 8) + 22));
			}

			// relativeY is taken before this sprite moves, so sprite 0 can be put back at the same
			// vertical offset afterwards.
			relativeY = this.itemPositions[index * 5 + 4] - this.itemPositions[4];
			// wavePhase stays in 0..23 because the timer wraps from 166 back to 22: 144 ticks, or
			// six full waves.
			int wavePhase = ((this.itemPositions[index * 5 + 1] & 255) - 22) % 24;
			// Adding the difference of consecutive sine samples, not the sine itself, makes the
			// offsets telescope. Before truncation they cancel over 24 ticks, so the bob swings
			// around its start instead of drifting.
			this.itemPositions[index * 5
					+ 4] = ((short) (this.itemPositions[index * 5 + 4]
							+ ((this.sine(wavePhase) - this.sine((wavePhase + 23) % 24)) * 4) / 1000));
			if ((this.itemPositions[index * 5 + 0] & 255) == 0) {
				this.itemPositions[index
						* 5 + 4] = ((short) (this.itemPositions[index * 5 + 4] + 2));
				if ((this.itemPositions[index * 5 + 1] & 255) % 2 == 0) {
					// ((t / 2) % 2 - 1) * 4 alternates the x offset between -4 and 0 on successive
					// even ticks.
					this.addSpriteSlot(5, this.itemPositions[index
							* 5 + 3]
							+ ((((this.itemPositions[index * 5 + 1] & 0xff) / 2) % 2) - 1) * 4,
							this.itemPositions[index * 5 + 4], 6, 4);
				}

				this.tileTable[1][5] = 1;

			} else {
				// Target for tileTable[1][5]: -1 below 70, 0 for 70..93 and from 142, 1 for
				// 94..141. Each change waits until nextRandomLimit(4) returns 0.
				if ((this.itemPositions[index * 5 + 1] & 255) < 70) {
					if (this.tileTable[1][5] == -1) {
					} else {
						if (this.nextRandomLimit(4) == 0) {
							this.tileTable[1][5] = -1;
						}
					}

				} else {
					if ((this.itemPositions[index * 5 + 1] & 255) >= 94) {
						if ((this.itemPositions[index * 5 + 1] & 255) < 142) {
							if (this.tileTable[1][5] == 1) {
							} else {
								if (this.nextRandomLimit(4) == 0) {
									this.tileTable[1][5] = 1;
								}
							}

						} else {
							if (this.tileTable[1][5] == 0) {
							} else {
								if (this.nextRandomLimit(4) == 0) {
									this.tileTable[1][5] = 0;
								}
							}

						}

					} else {
						if (this.tileTable[1][5] == 0) {
						} else {
							if (this.nextRandomLimit(4) == 0) {
								this.tileTable[1][5] = 0;
							}
						}

					}

				}

			}

			this.itemPositions[4] = ((short) (this.itemPositions[index * 5 + 4]
					- relativeY));
			this.tileTable[1][1] = this.itemPositions[index * 5 + 3];
			this.tileTable[1][2] = this.itemPositions[index * 5 + 4];
		}

	}

	public void followPrevious(int index) {
		if ((this.itemPositions[index * 5 + 0] & 255) != 0) {
		} else {
			// When this link is cleared, the low bytes of sprites 0 and 1 are cleared too, keeping
			// their high-byte state.
			this.itemPositions[0] = ((short) ((this.itemPositions[0]) & 65280));
			this.itemPositions[5] = ((short) ((this.itemPositions[5]) & 65280));
		}

		this.itemPositions[index * 5 + 3] = this.itemPositions[(index - 1) * 5
				+ 3];
		this.itemPositions[index * 5 + 4] = this.itemPositions[(index - 1) * 5
				+ 4];
		this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index * 5
				+ 1]) & 65280));
		// Once the chain is more than 16 past lives + 224, sprites 0..2 are fully cleared, the
		// flags reset and 2000 is scored.
		if ((this.itemPositions[index * 5 + 4] <= (this.lives + 224) + 16)) {
		} else {
			this.itemPositions[0] = ((short) 0);
			this.itemPositions[5] = ((short) 0);
			this.itemPositions[10] = ((short) 0);
			this.bossAwake = false;
			this.bossActive = true;
			this.addScore(2000);
		}

	}

	public void updateEnemy4(int index) {
		// Unlike the other handlers, this overwrites the low byte even when it is zero.
		if ((this.itemPositions[index * 5 + 0] & 255) == this.textData[this.hashB][1]) {

		} else {
			this.itemPositions[index * 5] = ((short) (((this.itemPositions[index
					* 5 + 0]) >> 8 << 8) + this.textData[this.hashB][1]));
		}

		if (this.lives > 1840) {
			this.itemPositions[index * 5 + 3] += 8;
		} else if (this.lives == 1280) {
			// Word 77 is sprite 15's frame word. Its low byte is raised below when sprite 17
			// reaches stage + 22.
			if ((this.itemPositions[77] & 0xff) == 0) {
				if (this.itemPositions[3] >= this.stage + 126) {
					if (index < 16) {
						if ((index != 0) && (index != 11)) {
							// Indices 1..3 step left together with their mirror, 11 - index
							// (10..8).
							if ((index < 4)
									&& (this.itemPositions[index * 5
											+ 3] == this.itemPositions[(index - 1) * 5
											+ 3])
									&& (this.itemPositions[index * 5 + 3] > this.stage
											+ 126)) {
								this.itemPositions[index * 5 + 3] -= 8;
								this.itemPositions[(11 - index) * 5 + 3] -= 8;
							}

						} else {
							// Word 83 is sprite 16's x.
							if ((this.itemPositions[index * 5
									+ 3] == this.itemPositions[83])
									&& (this.itemPositions[index
											* 5 + 3] >= this.stage + 126)) {
								this.itemPositions[index * 5 + 3] -= 8;
							}

						}

					} else {
						// Sprites from 16 on line up at sprite 0's x, 208 apart in y from 1288.
						this.itemPositions[index * 5 + 3] = this.itemPositions[3];
						this.itemPositions[index * 5
								+ 4] = ((short) (1288 + ((index - 16) * 208)));
					}

					// Sprites 0..11 stack 16 apart: index 0 at 1304, index 11 at 1480.
					if (index < 12) {
						this.itemPositions[index * 5
								+ 4] = ((short) (1288 + (16 * (index + 1))));
					}

				} else {
					if (this.itemPositions[index * 5 + 3] > this.stage + 22) {
						this.itemPositions[index * 5 + 3] -= 8;
					}

					if (((index == 17) && (this.itemPositions[index
							* 5 + 3] == this.stage + 22))) {
						// Words 63 and 68 are the x of sprites 12 and 13.
						this.itemPositions[63] += 8;
						this.itemPositions[68] += 8;
						this.itemPositions[77]++;
					}

				}

			} else {
				if ((index != 12) && (index != 13)) {
				} else {
					// Sprites 12 and 13 settle into frames 4..5 right of stage + 133 and frames
					// 0..1 otherwise.
					if (this.itemPositions[index * 5 + 3] > this.stage + 133) {
						if (((this.itemPositions[index * 5 + 2]) & 255) == 5) {
							this.itemPositions[index
									* 5 + 2]--;
						} else {
							this.itemPositions[index
									* 5 + 2]++;
						}

					} else {
						if (((this.itemPositions[index * 5
								+ 2]) & 255) == 0) {
							this.itemPositions[index
									* 5 + 2]++;
						} else {
							this.itemPositions[index
									* 5 + 2]--;
						}

					}

				}

			}

			// tileTable[0] uses 3 shorts per slot with x at +1. Slots 0 and 10 sit at x + 20, the
			// rest at x + 52 + 16 * (slot % 10), e.g. slot 3 at x + 100.
			if (index == 16) {
				int slot = 0;
				while (slot < 20) {
					if ((slot != 0) && (slot != 10)) {
						if (slot < 10) {
							this.tileTable[0][(slot * 3) + 1] = ((short) (this.itemPositions[index
									* 5 + 3]
									+ (52 + (16 * slot))));
						} else {
							this.tileTable[0][(slot * 3)
									+ 1] = ((short) (this.itemPositions[index * 5 + 3]
											+ (52 + (16
													* (slot - 10)))));
						}

					} else {
						this.tileTable[0][(slot * 3) + 1] = ((short) (this.itemPositions[index
								* 5 + 3] + 20));
					}

					slot++;
				}
			}
		} else {
			if (((index == 4) || (index == 7))) {
				this.itemPositions[index * 5 + 2] = ((short) (this.itemPositions[2]
						^ 1));
			}

			// Reached only for lives up to 1840, so cycle is 0..39, and only 24..38 moves
			// anything.
			int cycle = (1840 - this.lives) % 40;
			if (cycle >= 24) {
				if (cycle < 39) {
					if ((this.itemPositions[index * 5 + 0] >> 8) == 7) {
						// Which 40-unit half of the 80 period lives is in flips the parity, so
						// odd and even indices take turns moving.
						if ((((index + ((1840 - this.lives) % 80) / 40)
								% 2) == 1)) {
							this.itemPositions[index * 5 + 4] -= 5;
							// Over cycle 24..38 the step (cycle - 31) * 5 / 2 runs -17, -15, -12
							// ... 12, 15, 17. It is symmetric about 31, so one window gives no net
							// sideways drift.
							this.itemPositions[index * 5 + 3] += ((cycle - 31) * 5) / 2;
							if (index % 2 == 1) {
								int segment = 0;
								while (segment < 4) {
									if (segment != 3) {
										// Chain segments interpolate between their end sprites, in
										// quarters for x and fifths for y.
										this.itemPositions[segment * 5
												+ 3] = ((short) (this.itemPositions[18]
														+ ((((this.itemPositions[(index - 1) * 5
																+ 3]) + 10)
																- this.itemPositions[18]) * (3 - segment)) / 4));
										this.itemPositions[(11 - segment) * 5
												+ 3] += (((cycle - 31) * (5 - segment)) / 2);
									}

									this.itemPositions[segment * 5
											+ 4] = ((short) (this.itemPositions[(index
													- 1) * 5 + 4] + (((this.itemPositions[24]
															- this.itemPositions[(index - 1) * 5
																	+ 4])
															* (segment + 1)) / 5)));
									this.itemPositions[(8 + segment) * 5 + 4] = ((short) (this.itemPositions[39]
											+ (((this.itemPositions[index * 5 + 4]
													- this.itemPositions[39]) * (segment + 1)) / 5)));
									segment++;
								}

							} else {
								int segment = 0;
								while (segment < 4) {
									if (segment != 0) {
										this.itemPositions[(segment - 1) * 5
												+ 3] += (((cycle - 31) * (6 - segment)) / 2);
										this.itemPositions[(8 + segment) * 5
												+ 3] = ((short) (this.itemPositions[43]
														+ ((((this.itemPositions[(index + 1) * 5
																+ 3]) + 10)
																- this.itemPositions[43]) * segment) / 4));
									}

									this.itemPositions[segment * 5
											+ 4] = ((short) (this.itemPositions[index * 5 + 4]
													+ (((this.itemPositions[24]
															- this.itemPositions[index * 5 + 4])
															* (segment + 1)) / 5)));
									this.itemPositions[(8 + segment) * 5 + 4] = ((short) (this.itemPositions[39]
											+ (((this.itemPositions[(index + 1) * 5
													+ 4]
													- this.itemPositions[39]) * (segment + 1)) / 5)));
									segment++;
								}

							}

						}

					} else if ((this.itemPositions[index * 5 + 0] >> 8) < 7 || ((index > 2) && (index < 9))) {
						this.itemPositions[index * 5 + 4] -= 2 + (cycle % 2);
						if ((((1840 - this.lives) % 80) != 78)) {
						} else {
							this.itemPositions[index * 5 + 4]--;
						}

						// (cycle - 31) / 2 truncates toward zero, giving -3..3 symmetric about 31,
						// so the net sideways drift is again zero.
						this.itemPositions[index * 5 + 3] += (cycle - 31) / 2;
						if (((index == 14) && (cycle == 24))) {
							if (this.menuIndex > 0) {
								this.addEffect(4,
										this.itemPositions[index * 5 + 3] - 8,
										this.itemPositions[index
												* 5 + 4] - 8, 10, 3, (byte) 1);
							}

							if (this.menuIndex > 1) {
								this.addEffect(4,
										this.itemPositions[index * 5 + 3] - 8,
										this.itemPositions[index * 5 + 4] + 8,
										14, 3, (byte) 1);
							}

						}
					}

				}

			}

		}

		// The timer byte is cleared on every call, so this handler keeps no count between ticks.
		this.itemPositions[index * 5
				+ 1] = ((short) ((this.itemPositions[index * 5 + 1]) & 65280));

	}

	public void updateChaser3(int index) {
		if (((this.itemPositions[index * 5 + 2] & 255) != 0)) {
			if ((this.itemPositions[index * 5 + 0] & 255) == 0) {
				// The wipe runs only while sprite 0 is still set, and it clears sprite 0 itself.
				// So the slot clear and the timer reset happen once, starting the count that the >
				// 30 check tests.
				if (this.itemPositions[0] != 0) {
					int slot = 0;
					while (slot < 18) {
						if ((slot != 14) && (slot != 15)) {
							this.itemPositions[slot * 5] = ((short) 0);
						}

						slot++;
					}

					this.itemPositions[index * 5
							+ 1] = ((short) ((this.itemPositions[index * 5 + 1]) & 65280));
				}

				this.addSpriteSlot(5, this.itemPositions[index * 5
						+ 3], this.itemPositions[index * 5 + 4]
								+ ((this.nextRandomLimit(11) - 5) * 8),
						12, 4);
				if ((this.itemPositions[index * 5 + 1] & 255) > 30) {
					this.itemPositions[index * 5] = ((short) 0);
					// Word 70 is word 0 of sprite 14, which the wipe above skipped.
					this.itemPositions[70] = ((short) 0);
					this.addScore(2500);
				}

			} else {
				if (this.itemPositions[index * 5
						+ 3] == (this.stage + 30)) {
					if ((this.itemPositions[index * 5 + 1] & 255) > 10) {
						if (this.itemPositions[index * 5
								+ 1] >> 8 < 12) {
							// At the left stop the pattern switches group: from below 12 it picks
							// 12..14, otherwise 10..11. The 4px nudge moves x off the stop, so the
							// next tick takes the movement branch.
							this.itemPositions[index * 5
									+ 1] = ((short) ((((12
											+ this.nextRandomLimit(3)) << 8)
											+ (this.itemPositions[index * 5
													+ 1] & 255))));
						} else {
							this.itemPositions[index * 5
									+ 1] = ((short) ((((10
											+ this.nextRandomLimit(2)) << 8)
											+ (this.itemPositions[index * 5 + 1]
													& 255))));
						}

						this.itemPositions[index * 5 + 3] += 4;
					}

				} else {
					int distance;
					int step = 0;
					int pattern = this.itemPositions[index
							* 5 + 1] >> 8;
					if (pattern == 10) {
						// distance is a target minus (timer - 12). Pattern 10 targets 12, pattern
						// 11 targets 8, pattern 13 folds 24 into a short back-and-forth, and the
						// others target 20.
						distance = 12 - ((this.itemPositions[index * 5 + 1] & 255)
								- 12);
					} else {
						if (pattern == 11) {
							distance = 8 - ((this.itemPositions[index * 5 + 1] & 255)
									- 12);
						} else {
							if (pattern == 13) {
								step = 24 - ((this.itemPositions[index * 5 + 1] & 255)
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
								distance = 20 - ((this.itemPositions[index * 5 + 1] & 255)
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

					this.itemPositions[index * 5 + 3] += step;
					// Hitting the left stop clamps x and clears the timer before the next pattern
					// is chosen.
					if (this.itemPositions[index * 5 + 3] < this.stage + 30) {
						this.itemPositions[index
								* 5 + 1] = ((short) ((this.itemPositions[index * 5 + 1]) & 65280));
						this.itemPositions[index
								* 5 + 3] = ((short) (this.stage + 30));
					}

					if (this.itemPositions[index * 5 + 3] > this.stage + 46) {
						if (((this.itemPositions[index * 5 + 2]) & 255) < 3) {
							this.itemPositions[index
									* 5 + 2]++;
						}

					} else {
						if (((this.itemPositions[index * 5 + 2]) & 255) <= 1) {
						} else {
							this.itemPositions[index
									* 5 + 2]--;
						}

					}

				}

				if (this.playerVelocityY > this.itemPositions[index * 5 + 4] + 1) {
					// Y follows the player by 2 per tick within 1328..1456. Sprites 12, 13 and 14
					// (words 64, 69, 74) move with it.
					if (this.itemPositions[index * 5 + 4] < 1456) {
						this.itemPositions[index * 5
								+ 4] = ((short) (this.itemPositions[index * 5 + 4] + 2));
						this.itemPositions[64] += 2;
						this.itemPositions[69] += 2;
						this.itemPositions[74] += 2;
					}

				} else {
					if (this.playerVelocityY < this.itemPositions[index * 5 + 4] - 1) {
						if (this.itemPositions[index * 5
								+ 4] > 1328) {
							this.itemPositions[index
									* 5 + 4] -= 2;
							this.itemPositions[64] -= 2;
							this.itemPositions[69] -= 2;
							this.itemPositions[74] -= 2;
						}

					}

				}

				// Lays the body out around this sprite's x: 12 and 13 at +24, 14 at the same x,
				// the others 8 to the left.
				int slot = 0;
				while (slot < 18) {
					if (slot != 14) {
						if (((slot == 12) || (slot == 13))) {
							this.itemPositions[slot * 5
									+ 3] = ((short) (this.itemPositions[index * 5 + 3] + 24));
						} else {
							if (slot == index) {
							} else {
								this.itemPositions[slot * 5
										+ 3] = ((short) (this.itemPositions[index * 5 + 3] - 8));
							}

						}

					} else {
						this.itemPositions[slot * 5
								+ 3] = this.itemPositions[index * 5 + 3];
					}

					slot++;
				}

			}

		} else {
			this.itemPositions[index * 5 + 3] = this.itemPositions[(index - 1) * 5
					+ 3];
			this.itemPositions[index * 5 + 4] = this.itemPositions[(index - 1) * 5
					+ 4];
			this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index * 5
					+ 1]) & 65280));
		}

	}

	// 向左上移动 8px 并推进方向；移出屏幕左侧后清除自身并批量生成对象
	public void respawnSprite(int index) {
		int frame = 0;
		this.itemPositions[index * 5 + 3] -= 8;
		this.itemPositions[index * 5 + 4] -= 8;
		// Adds 3 to the direction byte. The wrap at 24 keeps it on 0, 3 ... 21 without touching
		// the low byte.
		this.itemPositions[index * 5 + 1] = ((short) (this.itemPositions[index * 5 + 1
				] + 768));
		if (this.itemPositions[index * 5 + 1] >> 8 >= 24) {
			this.itemPositions[index * 5 + 1] = ((short) ((this.itemPositions[index
					* 5 + 1]) & 255));
		}

		// 根据方向索引选帧：
		int direction = this.itemPositions[index * 5 + 1] >> 8;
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

		this.itemPositions[index * 5 + 2] = ((short) (((this.itemPositions[index * 5
				+ 2]) & 65280) + frame));
		if ((this.itemPositions[index * 5 + 3] <= this.stage - 24)) {
			// centerY is 63 above the sprite's y.
			int centerY = this.itemPositions[index * 5 + 4] - 63;
			this.itemPositions[index * 5] = 0;
			// 以 stage 与 centerY 为基准，按不同偏移批量生成对象，组成阵列形状：
			this.addSprite(8, ((short) (this.stage - 26)),
					((short) (centerY - 84)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 50)),
					((short) (centerY - 68)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 66)),
					((short) (centerY - 52)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 82)),
					((short) (centerY - 36)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 90)),
					((short) (centerY - 20)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 90)),
					((short) (centerY - 0)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 90)),
					((short) (centerY - 0)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 90)),
					((short) (centerY + 20)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 82)),
					((short) (centerY + 36)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 66)),
					((short) (centerY + 52)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 50)),
					((short) (centerY + 68)), 4, 12, 0);
			this.addSprite(8, ((short) (this.stage - 34)),
					((short) (centerY + 84)), 4, 12, 0);
			this.addSprite(6, ((short) (this.stage - 66)),
					((short) (centerY - 8)), 2, 12, 0);
			this.addSprite(6, ((short) (this.stage - 66)),
					((short) (centerY + 8)), 2, 12, 0);
			this.addSprite(4, ((short) (this.stage - 82)),
					((short) centerY), 0, 12, 0);
			this.addSprite(5, ((short) (this.stage - 82)),
					((short) centerY), 1, 12, 0);
			this.addSprite(7, ((short) (this.stage - 28)),
					((short) (centerY - 100)), 3, 12, 0);
			this.addSprite(7, ((short) (this.stage - 28)),
					((short) (centerY + 100)), 3, 12, 0);
		}

	}
	

}
