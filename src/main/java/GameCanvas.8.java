import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * updateSprites reads row hashB of tileTable as (state, x, y) triples, while updateEnemies and
 * drawOrbits read row 1 as six-short pole records; a state of -1 marks a removed entry.
 */
class GameCanvas extends FullCanvas implements Runnable {
	int screenWidth;
	int screenHeight;
	int viewX;
	int viewY;
	boolean soundEnabled;
	int keyCode;
	public DirectGraphics directGraphics;
	int level;
	int score;
	long lastTime;
	byte mode;
	byte menuIndex;
	byte menuCount;
	int tickCounter;
	int highScore;
	byte continues;
	Image[] enemyImages;
	Graphics bufferGraphics;
	int stage;
	int lives;
	int eventIndex;
	int effectBase;
	boolean bossAwake;
	boolean bossActive;
	byte hashA;
	byte hashB;
	byte[][] mapFlags;
	short[][] tileTable;
	boolean mapLoaded;
	int mapWidth;
	byte bossPhase;
	short[] bossPath;
	int playerX;
	boolean playerFacingRight;
	int playerVelocityX;
	int playerVelocityY;
	byte playerWeapon;
	byte playerState;
	boolean hasShield;
	boolean dying;
	byte bulletType;
	byte[] bulletTypes;
	short[] itemPositions;
	short[] effectY;
	byte[][] effectData;

	/**
	 * Ticks triggered objects, tests visible ones against (px, py) and, with isAttack, lists
	 * visible indices in bossPath, ending with -2 when there is room.
	 */
	public void updateSprites(int px, int py, boolean isAttack) {
		int index = 0;
		int w = 0x20;
		int h = 0x20;
		boolean b = true;

		for (int k = 0; k < tileTable[hashB].length / 3; ++k) {
			if (tileTable[hashB][k * 3] == -1) ;
			else {
				// a non-zero high byte counts the ticks since the object was triggered
				if ((tileTable[hashB][k * 3] & 0xff00) != 0) {
					// Adding 0x100 raises the tick and keeps the type in the low byte, e.g. 0x0F00
					// is tick 15 of type 0.
					tileTable[hashB][k * 3] += 0x100;
					int type = tileTable[hashB][k * 3] & 0xff;
					if (hashA == 2) {
						switch (type) {
							case 0:
								// A type 0 state equals tick << 8, so this waits
								// effectData[menuIndex][13] ticks.
								if (tileTable[0][k * 3] > effectData[menuIndex][13] << 8) {
									// Stage 2 collision rows are 36 bytes, one byte per 32 px
									// across and one row per 8 px down; the edit starts one row
									// below the object.
									int cell = 36 * (tileTable[0][k * 3 + 2] / 8 + 1) + tileTable[0][k * 3 + 1] / 8 / 4;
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
									soundEnabled = false;
									tileTable[0][k * 3] = -1;
								} else {
									soundEnabled = true;
								}
								break;
							case 1:
								if (tileTable[0][k * 3] > effectData[menuIndex][14] << 8) {
									addSpriteSlot(54, tileTable[0][k * 3 + 1] + 16,
											tileTable[0][k * 3 + 2] + 16, 0, 0);
									tileTable[0][k * 3] = -1;
								}
								break;
							case 3:
								// 8963 is 0x2303: at tick 35 the +1 turns type 3 into type 4 with
								// the tick kept.
								if (tileTable[0][k * 3] == 8963) {
									++tileTable[0][k * 3];
								}
								break;
							case 4:
								// Past tick 100 (0x64) the entry restarts as type 3 at tick 0.
								if (tileTable[0][k * 3] > 0x6404) {
									tileTable[0][k * 3] = 3;
								} else {
									// At tick 40 it becomes type 5 and picks a frame from the
									// direction towards the player.
									if (tileTable[0][k * 3] == 0x2804) {
										++tileTable[0][k * 3];
										byte dir = wrapAngle(
												directionSector(itemPositions[k * 5 + 3], itemPositions[k * 5 + 4],
														playerVelocityX, playerVelocityY));
										switch (dir) {
											case 0:
											case 12:
												itemPositions[k * 5 + 2] = 0x203;
												break;
											case 3:
											case 9:
												itemPositions[k * 5 + 2] = 0x202;
												break;
											case 6:
												itemPositions[k * 5 + 2] = 0x201;
												break;
											case 15:
											case 21:
												itemPositions[k * 5 + 2] = 0x204;
												break;
											case 18:
												itemPositions[k * 5 + 2] = 0x205;
												break;
											default:
												break;
										}
										itemPositions[k * 5 + 1] = (short) (dir << 8);
									}
								}
								break;
							case 5:
								// 24325 is 0x5F05: at tick 95 it falls back to type 4, clearing
								// the low byte of its sprite state.
								if (tileTable[0][k * 3] == 24325) {
									--tileTable[0][k * 3];
									itemPositions[k * 5 + 2] &= 0xff00;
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
								if (tileTable[hashB][k * 3] == 3840) {
									addSpriteSlot(5, tileTable[hashB][k * 3 + 1] + 20,
											tileTable[hashB][k * 3 + 2] + 16, 6, 0);
									tileTable[hashB][k * 3] = -1;
									if (tileTable[hashB][(k - 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 6) / 8) {
											tileTable[hashB][(k - 1) * 3] += 0x100;
										}
									}
									if (tileTable[hashB][(k + 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 4) / 8) {
											tileTable[hashB][(k + 1) * 3] += 0x100;
										}
									}
									// Rows are effectBase >> 2 bytes; four rows get 0xa in the left
									// byte's low nibble and the right byte's high nibble, other
									// nibbles kept.
									int cell = (effectBase >> 2) * (tileTable[hashB][k * 3 + 2] >> 3) + (tileTable[hashB][k * 3 + 1]
											>> 5);
									byte left = (byte) (0xa | 0xf0 & mapFlags[0][cell]);
									mapFlags[0][cell + (effectBase >> 2) * 3] = left;
									mapFlags[0][cell + (effectBase >> 2) * 2] = left;
									mapFlags[0][cell + (effectBase >> 2)] = left;
									mapFlags[0][cell] = left;
									byte right = (byte) (0xa0 | 0xf & mapFlags[0][cell + 1]);
									mapFlags[0][cell + (effectBase >> 2) * 3 + 1] = right;
									mapFlags[0][cell + (effectBase >> 2) * 2 + 1] = right;
									mapFlags[0][cell + (effectBase >> 2) + 1] = right;
									mapFlags[0][cell + 1] = right;
									break;
								}
								if (tileTable[hashB][k * 3] == 2048) {
									addSpriteSlot(5, tileTable[hashB][k * 3 + 1] + 8,
											tileTable[hashB][k * 3 + 2] + 24, 6, 0);
								}
								break;
							case 1:
								// 0x3201: at tick 50 type 1 becomes type 2.
								if (tileTable[hashB][k * 3] == 12801) {
									++tileTable[hashB][k * 3];
								}
								break;
							case 2:
								// Type 2 becomes type 3 at tick 55 (0x3702) and restarts as type 1
								// past tick 100.
								if (tileTable[hashB][k * 3] > 0x6402) {
									tileTable[hashB][k * 3] = 1;
								} else if (tileTable[hashB][k * 3] == 14082) {
									++tileTable[hashB][k * 3];
									itemPositions[k * 5 + 2] = 0x201;
								}
								break;
							case 3:
								// 0x5F03: at tick 95 type 3 drops back to type 2 so the tick-100
								// reset can run.
								if (tileTable[hashB][k * 3] == 24323) {
									--tileTable[hashB][k * 3];
									itemPositions[k * 5 + 2] = 0x200;
								}
								break;
							default:
								break;
						}
					}
					if (tileTable[hashB][k * 3] == -1) {
						continue;
					}
				}
				int w1 = 0x20;
				int h1 = 0x20;
				int l = tileTable[hashB][k * 3] & 0xff;
				if (hashA == 2) {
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
				if (tileTable[hashB][k * 3 + 1] - stage + w1 > 0 && tileTable[hashB][k * 3 + 1] - stage < 240 &&
						tileTable[hashB][k * 3 + 2] - lives + h1 > 0 &&
						tileTable[hashB][k * 3 + 2] - lives < 224) {
					if (isAttack) {
						bossPath[index++] = (short) k;
					}

					if (hashA == 2) {
						// The box shrinks 8 px per side; types above 2 kill only while
						// playerWeapon is 0, types 0 and 1 trigger only if not ticking yet.
						if ((playerWeapon == 0 && l > 2 ||
								(tileTable[hashB][k * 3] & 0xff00) == 0 && l < 2 && !hasShield) &&
								intersects(
										px - 4,
										px + 4,
										py - 4,
										py + 4,
										tileTable[hashB][k * 3 + 1] + 8,
										tileTable[hashB][k * 3 + 1] + w1 - 8,
										tileTable[hashB][k * 3 + 2] + 8,
										tileTable[hashB][k * 3 + 2] + h1 - 8)) {
							if (hashA == 2 && l > 2) {
								beginDying();
							} else {
								tileTable[hashB][k * 3] += 0x100;
							}
						}
					} else if ((l > 3 && b && !hasShield ||
							l == 0 && (tileTable[hashB][k * 3] & 0xff00) == 0) &&
							intersects(
									px - 2,
									px + 2,
									py - 2,
									py + 2,
									tileTable[hashB][k * 3 + 1],
									tileTable[hashB][k * 3 + 1] + w1,
									tileTable[hashB][k * 3 + 2],
									tileTable[hashB][k * 3 + 2] + h1)) {
						if (l == 0) {
							tileTable[hashB][k * 3] += 0x100;
						} else if (l == 4) {
							dying = true;
							// Adding 21 modulo 24 steps back 3 of 24 directions, e.g. 3 becomes 0,
							// 0 becomes 21; 7 to 17 face left.
							bulletType = (byte) ((bulletType + 21) % 24);
							if (bulletType > 6 && bulletType < 18) {
								playerFacingRight = false;
							} else {
								playerFacingRight = true;
							}
							int scxY = 0;
							if (playerX >> 12 == 9 && (keyCode & 16) != 0) {
								scxY = 0x1005;
							} else if (playerX >> 12 == 10) {
								scxY = 0x200a;
							}

							if (bulletType == 6) {
								playerX = scxY + 0x8200;
							} else if (bulletType == 18) {
								playerX = scxY + 0x8204;
							} else if (bulletType % 12 == 0) {
								playerX = scxY + 0x8202;
							} else if (bulletType < 12) {
								playerX = scxY + 0x8201;
							} else {
								playerX = scxY + 0x8203;
							}
						} else if (l < 8) {
							// Types 5 to 7 push up, 8 to 10 down, 11 to 13 left, the rest right, 2
							// px per call.
							playerVelocityY -= 2;
							if (lives > 0) {
								lives += 2;
								scroll(2); // up
							}
						} else if (l < 11) {
							playerVelocityY += 2;
							if (lives < 912) {
								lives -= 2;
								scroll(4); // down
							}
						} else if (l < 14) {
							playerVelocityX -= 2;
							if (stage > 0) {
								stage += 2;
								scroll(3); // left
							}
						} else {
							playerVelocityX += 2;
							if (stage < 912) {
								stage -= 2;
								scroll(1); // right
							}
						}
						b = false;
					}

					if (hashB == 0 && (hashA == 2 && l > 2 ||
							hashA == 5 && l > 0 && l < 4 &&
									itemPositions[(10 + k) * 5] == 0) &&
							(tileTable[0][k * 3] & 0xff00) == 0) {
						tileTable[0][k * 3] += 0x100;
					}
				}
				// The first five phase 0 entries get a sprite at their centre whenever slot k is
				// empty.
				if (hashB == 0 && (k < 5) && (tileTable[0][k * 3] != -1)) {
					if (itemPositions[k * 5] == 0) {
						addSprite(3, (short) (tileTable[0][k * 3 + 1] + 16),
								(short) (tileTable[0][k * 3 + 2] + 16), -1, 18, k);
					}
				}
			}
		}
		// -2 ends the list of visible entries
		if (isAttack && index < tileTable[hashB].length / 3) {
			bossPath[index] = -2;
		}
	}

	public void drawLayer(Graphics g, int k) {
		if (continues % 2 != 0) {
			return;
		}
		// bossPath[k] holds the first entry index to draw for layer k.
		int i = (int) bossPath[k];
		if (bossActive) {
			// The first entry wholly above the view ends drawing for this layer.
			for (; i <= tileTable[k].length / 3 - 1; ++i) {
				if (tileTable[k][i * 3 + 1] < stage + 240) {
					if ((tileTable[k][i * 3 + 2] - lives) +
							enemyImages[tileTable[k][i * 3]].getHeight() <= 0) {
						return;
					}
					g.drawImage(enemyImages[tileTable[k][i * 3]], tileTable[k][i * 3 + 1] - stage,
							tileTable[k][i * 3 + 2] - lives, 0);
				}
			}
		} else {
			// Drawing stops at the first entry starting past the right edge.
			while (i <= tileTable[k].length / 3 - 1 && tileTable[k][i * 3 + 1] < stage + 240) {
				if (hashA == 1 && hashB == 1 && k == 0) {
					g.setClip(tileTable[k][i * 3 + 1] - stage,
							tileTable[k][i * 3 + 2] - lives,
							enemyImages[tileTable[k][i * 3]].getWidth(),
							184 - tileTable[k][i * 3 + 2]);
				}

				if (hashA == 3 && hashB == 4 && bossAwake) {
					g.setClip(0, 0, screenWidth, screenHeight);
					// Progress is field 3 of the last complete four-short record in effectY.
					short progress = effectY[effectY.length / 4 * 4 - 4 + 3];
					switch (tileTable[k][i * 3]) {
						case 0x0000:
							// Image 0 loses a quarter of its width per step, e.g. progress 1 shows
							// 3/4; from 4 it is skipped.
							if (progress < 4) {
								g.setClip(tileTable[k][i * 3 + 1] - stage,
										tileTable[k][i * 3 + 2] - lives,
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
								g.setClip(tileTable[k][i * 3 + 1] - stage,
										tileTable[k][i * 3 + 2] - lives,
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
								tileTable[k][i * 3 + 2] -= enemyImages[tileTable[k][i * 3]].getHeight() / 10;
								g.setClip(tileTable[k][i * 3 + 1] - stage,
										(tileTable[k][i * 3 + 2] - lives) +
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
							if (tileTable[k][i * 3 + 1] < 0x10e0) {
								g.setClip(
										0x10e0 - stage,
										tileTable[k][i * 3 + 2] - lives,
										enemyImages[3].getWidth() - (0x10e0 - tileTable[k][i * 3 + 1]),
										enemyImages[3].getHeight());
							}
							break;
						case 0x4:
							// Past world x 0x1140 the clip's right edge stays at 0x1140 plus the
							// image width.
							if (tileTable[k][i * 3 + 1] > 0x1140) {
								g.setClip(tileTable[k][i * 3 + 1] - stage,
										tileTable[k][i * 3 + 2] - lives,
										enemyImages[4].getWidth() - (tileTable[k][i * 3 + 1] - 0x1140),
										enemyImages[4].getHeight());
							}
							break;
						default:
							break;
					}
				}

				g.drawImage(enemyImages[tileTable[k][i * 3]],
						tileTable[k][i * 3 + 1] - stage,
						tileTable[k][i * 3 + 2] - lives, 0);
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
		for (int k = 0; bossPath[k] != -2 && k < bossPath.length; ++k) {
			short l = bossPath[k];
			// The fill cycles every 12 frames: bright red, dark red, black, dark red; e.g.
			// highScore 7 gives 2, black.
			int col = highScore % 12 / 3;
			if (col == 0) {
				g.setColor(0xd60000);
			} else {
				if (col == 2) {
					g.setColor(0);
				} else {
					g.setColor(0x640000);
				}
			}
			icon_index = tileTable[hashB][l * 3] & 0xff;
			if (hashA == 5) {
				icon_x = 0;
				icon_y = 0;
				w = h = 0x20;
				// Frames are 16 px cells of a strip image, drawn shifted by the frame offset and
				// clipped to one box, e.g. frame 3 shifts 48 px.
				if (icon_index > 10) {
					w = 0x10;
					if (icon_index > 13) {
						icon_x = (7 - highScore % 8) * w;
					} else {
						icon_x = highScore % 8 * w;
					}
					icon_y = (icon_index - 11) % 3 * h;
					icon_index = 6;
				} else if (icon_index > 4) {
					h = 0x10;
					icon_x = (icon_index - 5) % 3 * w;
					if (icon_index > 7) {
						icon_y = (7 - highScore % 8) * h;
					} else {
						icon_y = highScore % 8 * h;
					}
					icon_index = 5;
				} else if (icon_index == 4) {
					icon_x = highScore % 8 * w;
				}
				g.setClip(tileTable[hashB][l * 3 + 1] - stage,
						tileTable[hashB][l * 3 + 2] - lives, w, h);
			}

			g.fillRect(tileTable[hashB][l * 3 + 1] - stage, tileTable[hashB][l * 3 + 2] - lives, w, h);

			g.drawImage(enemyImages[icon_index], (tileTable[hashB][l * 3 + 1] - stage) - icon_x,
					(tileTable[hashB][l * 3 + 2] - lives) - icon_y, 0);
		}
	}

	/**
	 * Records are image, x, y, segment count, angle in half steps 0 to 47, angle step; leaving the
	 * 240 by 224 view removes one.
	 */
	public void updateEnemies() {
		for (int k = 0; k < tileTable[1].length / 6; ++k) {
			if (tileTable[1][k * 6] == -1) ;
			else if (tileTable[1][k * 6 + 1] < stage || tileTable[1][k * 6 + 1] > stage + 240 ||
					tileTable[1][k * 6 + 2] < lives || tileTable[1][k * 6 + 2] > lives + 224) {
				tileTable[1][k * 6] = -1;
			} else {
				tileTable[1][k * 6 + 4] += tileTable[1][k * 6 + 5];
				if (tileTable[1][k * 6 + 5] < 0) {
					if (tileTable[1][k * 6 + 4] <= -1) {
						tileTable[1][k * 6 + 4] = 47;
					}
				} else {
					if (tileTable[1][k * 6 + 4] >= 48) {
						tileTable[1][k * 6 + 4] = 0;
					}
				}
				// 24 directions per turn, but a pole is symmetric, so 12 suffice; every 45 degrees
				// uses even images, others odd, e.g. stored 14 gives image 5.
				int angle_index = tileTable[1][k * 6 + 4] / 2 % 12;
				if (angle_index % 3 == 0) {
					tileTable[1][k * 6] = (short) (angle_index / 3 * 2);
				} else {
					tileTable[1][k * 6] = (short) (angle_index / 3 * 2 + 1);
				}

				if (hasShield) {
					mapLoaded = false;
					mapWidth = 0;
				} else {
					if (!mapLoaded) {
						// Once mapLoaded is true, later poles in this pass only move the player if they
						// are bossPhase.
						if (mapLoaded = moveToward(
								tileTable[1][k * 6 + 1],
								tileTable[1][k * 6 + 2],
								tileTable[1][k * 6 + 4] / 2,
								tileTable[1][k * 6 + 3])) {
							bossPhase = (byte) k;
						}
					} else {
						if (playerX >> 12 == 4) {
							if (k == bossPhase) {
								int angle2 = tileTable[1][k * 6 + 4] / 2;

								if (angle2 % 12 == 0) {
									// cosine and sine are scaled by 1000.
									playerVelocityX = tileTable[1][k * 6 + 1] + mapWidth * cosine(angle2) / 1000;
									playerVelocityY = tileTable[1][k * 6 + 2];
								} else if (angle2 % 6 == 0) {
									playerVelocityX = tileTable[1][k * 6 + 1];
									playerVelocityY = tileTable[1][k * 6 + 2] - mapWidth * sine(angle2) / 1000;
								} else {
									playerVelocityX = tileTable[1][k * 6 + 1] + mapWidth * cosine(angle2) / 1000;
									playerVelocityY = tileTable[1][k * 6 + 2] - mapWidth * sine(angle2) / 1000;
								}
							}
						} else {
							mapLoaded = false;
							mapWidth = 0;
							// Letting go snaps the player to a 4 px column and an 8 px row.
							playerVelocityX = playerVelocityX / 4 * 4;
							playerVelocityY = playerVelocityY / 8 * 8;
						}
					}
				}
			}
		}
	}

	/**
	 * Catches within 12 px across the pole (16 for diagonals) and range * 8 px along it;
	 * mapWidth then holds the signed distance along it.
	 */
	public boolean moveToward(int finalX, int finalY, int angle, int range) {
		int playerFootY;
		if (playerX == 0x210f) {
			if (playerState > 4) {
				return false;
			}
			playerFootY = playerVelocityY;
		} else {
			if (playerX >> 12 == 4) {
				playerFootY = playerVelocityY + 12;
			} else {
				playerFootY = playerVelocityY - 40;
			}
		}

		if (angle % 12 == 0) { // 左右
			if (absolute(playerFootY - finalY) < 12 && absolute(
					playerVelocityX - finalX) < range * 8) {
				playerVelocityY = finalY;
				playerX = 0x4100;
				mapWidth = clampStep((playerVelocityX - finalX) * 1000 / cosine(angle), range);
				return true;
			}
		} else if (angle % 6 == 0) { // 上下
			if (absolute(playerVelocityX - finalX) < 12 && absolute(
					playerFootY - finalY) < range * 8) {
				playerVelocityX = finalX;
				playerX = 0x4100;
				mapWidth = clampStep((finalY - playerFootY) * 1000 / sine(angle), range);
				return true;
			}
		} else {
			int temp1 = sine(angle) * (playerVelocityX - finalX) / cosine(angle);
			// range * range * 64 is (8 * range) squared.
			if (absolute(temp1 + (playerFootY - finalY)) < 16 && temp1 * (temp1) +
					(playerVelocityX - finalX) * (playerVelocityX - finalX) <
					range * range * 16 * 4) {
				playerVelocityY = finalY - temp1;
				playerX = 0x4100;
				mapWidth = clampStep(temp1 * 1000 / sine(angle), range);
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

	public void drawOrbits(Graphics g) {
		for (int k = 0; k < tileTable[1].length / 6; ++k) {
			if (tileTable[1][k * 6] != -1) {
				int arc_width = 16;
				int orbit_x = tileTable[1][k * 6 + 1] - stage;
				int orbit_y = tileTable[1][k * 6 + 2] - lives;
				short num = tileTable[1][k * 6 + 3];
				int size_x = enemyImages[tileTable[1][k * 6]].getWidth() / 2;
				int size_y = enemyImages[tileTable[1][k * 6]].getHeight() / 2;
				int cur_angle = tileTable[1][k * 6 + 4] / 2;
				for (int seg = 0; seg < num; ++seg) {
					// The middle index is left out, e.g. num 5 draws offsets -2, -1, 1, 2.
					if (seg != num / 2) {
						g.drawImage(enemyImages[tileTable[1][k * 6]],
								orbit_x + (seg - num / 2) * arc_width *
										cosine(cur_angle) / 1000 - size_x,
								orbit_y - (seg - num / 2) * arc_width *
										sine(cur_angle) / 1000 - size_y, 0);
					}
				}
			}
		}
	}
}
