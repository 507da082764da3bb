import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * updateSprites reads row phase of tileTable as (state, x, y) triples, while updateEnemies and
 * drawOrbits read row 1 as six-short pole records; a state of -1 marks a removed entry.
 */
class GameCanvas extends FullCanvas implements Runnable {
	int screenWidth;
	int screenHeight;
	int offsetX;
	int offsetY;
	boolean paused;
	int frameCounter;
	public DirectGraphics directGraphics;
	int score;
	int level;
	long lastTime;
	byte mode;
	byte stage2;
	byte animFrame3;
	int speed;
	int animFrame;
	byte blinkTimer;
	Image[] spriteImages;
	Graphics graphics;
	int cameraX;
	int cameraY;
	int cameraBase;
	int mapWidth;
	boolean gameOver;
	boolean canAttack;
	byte stage;
	byte phase;
	byte[][] collisionMap;
	short[][] tileTable;
	boolean dead;
	int frameDelay2;
	byte enemyIndex2;
	short[] enemyHealth;
	int heroState;
	boolean facingRight;
	int playerX;
	int playerY;
	byte blockedTicks;
	byte jumpPhase;
	boolean frozen;
	boolean hasShield;
	byte animSpeed;
	byte[] buffer;
	short[] spriteState;
	short[] effects;
	byte[][] levelParams;

	/**
	 * Ticks triggered objects, tests visible ones against (px, py) and, with isAttack, lists
	 * visible indices in enemyHealth, ending with -2 when there is room.
	 */
	public void updateSprites(int px, int py, boolean isAttack) {
		int index = 0;
		int w = 0x20;
		int h = 0x20;
		boolean b = true;

		for (int k = 0; k < tileTable[phase].length / 3; ++k) {
			if (tileTable[phase][k * 3] == -1) ;
			else {
				// a non-zero high byte counts the ticks since the object was triggered
				if ((tileTable[phase][k * 3] & 0xff00) != 0) {
					// Adding 0x100 raises the tick and keeps the type in the low byte, e.g. 0x0F00
					// is tick 15 of type 0.
					tileTable[phase][k * 3] += 0x100;
					int type = tileTable[phase][k * 3] & 0xff;
					if (stage == 2) {
						switch (type) {
							case 0:
								// A type 0 state equals tick << 8, so this waits
								// levelParams[stage2][13] ticks.
								if (tileTable[0][k * 3] > levelParams[stage2][13] << 8) {
									// Stage 2 collision rows are 36 bytes, one byte per 32 px
									// across and one row per 8 px down; the edit starts one row
									// below the object.
									int cell = 36 * (tileTable[0][k * 3 + 2] / 8 + 1) + tileTable[0][k * 3 + 1] / 8 / 4;
									collisionMap[0][cell] = (byte) 0x52;
									collisionMap[0][cell + 2] = (byte) 40;
									collisionMap[0][cell + 3] = (byte) 165;
									collisionMap[0][cell + 36] = (byte) 0xaa;
									collisionMap[0][cell + 36 + 2] = (byte) 0xaa;
									collisionMap[0][cell + 36 + 3] = (byte) 0xaa;
									collisionMap[0][cell + 72] = (byte) 0xaa;
									collisionMap[0][cell + 72 + 2] = (byte) 0xaa;
									collisionMap[0][cell + 72 + 3] = (byte) 0xaa;
									collisionMap[0][cell + 108] = (byte) 0xaa;
									collisionMap[0][cell + 108 + 2] = (byte) 0xaa;
									collisionMap[0][cell + 108 + 3] = (byte) 0xaa;
									collisionMap[0][cell + 144] = (byte) 0xaa;
									collisionMap[0][cell + 144 + 2] = (byte) 0xaa;
									collisionMap[0][cell + 144 + 3] = (byte) 0xaa;
									collisionMap[0][cell + 72 + 1] = (byte) 2;
									collisionMap[0][cell + 36 + 1] = (byte) 2;
									collisionMap[0][cell + 108 + 1] = (byte) 0x82;
									collisionMap[0][cell + 144 + 1] = (byte) 0x82;
									paused = false;
									tileTable[0][k * 3] = -1;
								} else {
									paused = true;
								}
								break;
							case 1:
								if (tileTable[0][k * 3] > levelParams[stage2][14] << 8) {
									spawnEffect(54, tileTable[0][k * 3 + 1] + 16,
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
												directionSector(spriteState[k * 5 + 3], spriteState[k * 5 + 4],
														playerX, playerY));
										switch (dir) {
											case 0:
											case 12:
												spriteState[k * 5 + 2] = 0x203;
												break;
											case 3:
											case 9:
												spriteState[k * 5 + 2] = 0x202;
												break;
											case 6:
												spriteState[k * 5 + 2] = 0x201;
												break;
											case 15:
											case 21:
												spriteState[k * 5 + 2] = 0x204;
												break;
											case 18:
												spriteState[k * 5 + 2] = 0x205;
												break;
											default:
												break;
										}
										spriteState[k * 5 + 1] = (short) (dir << 8);
									}
								}
								break;
							case 5:
								// 24325 is 0x5F05: at tick 95 it falls back to type 4, clearing
								// the low byte of its sprite state.
								if (tileTable[0][k * 3] == 24325) {
									--tileTable[0][k * 3];
									spriteState[k * 5 + 2] &= 0xff00;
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
								if (tileTable[phase][k * 3] == 3840) {
									spawnEffect(5, tileTable[phase][k * 3 + 1] + 20,
											tileTable[phase][k * 3 + 2] + 16, 6, 0);
									tileTable[phase][k * 3] = -1;
									if (tileTable[phase][(k - 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 6) / 8) {
											tileTable[phase][(k - 1) * 3] += 0x100;
										}
									}
									if (tileTable[phase][(k + 1) * 3] == 0) {
										if ((k - 5) / 8 == (k - 4) / 8) {
											tileTable[phase][(k + 1) * 3] += 0x100;
										}
									}
									// Rows are mapWidth >> 2 bytes; four rows get 0xa in the left
									// byte's low nibble and the right byte's high nibble, other
									// nibbles kept.
									int cell = (mapWidth >> 2) * (tileTable[phase][k * 3 + 2] >> 3) + (tileTable[phase][k * 3 + 1]
											>> 5);
									byte left = (byte) (0xa | 0xf0 & collisionMap[0][cell]);
									collisionMap[0][cell + (mapWidth >> 2) * 3] = left;
									collisionMap[0][cell + (mapWidth >> 2) * 2] = left;
									collisionMap[0][cell + (mapWidth >> 2)] = left;
									collisionMap[0][cell] = left;
									byte right = (byte) (0xa0 | 0xf & collisionMap[0][cell + 1]);
									collisionMap[0][cell + (mapWidth >> 2) * 3 + 1] = right;
									collisionMap[0][cell + (mapWidth >> 2) * 2 + 1] = right;
									collisionMap[0][cell + (mapWidth >> 2) + 1] = right;
									collisionMap[0][cell + 1] = right;
									break;
								}
								if (tileTable[phase][k * 3] == 2048) {
									spawnEffect(5, tileTable[phase][k * 3 + 1] + 8,
											tileTable[phase][k * 3 + 2] + 24, 6, 0);
								}
								break;
							case 1:
								// 0x3201: at tick 50 type 1 becomes type 2.
								if (tileTable[phase][k * 3] == 12801) {
									++tileTable[phase][k * 3];
								}
								break;
							case 2:
								// Type 2 becomes type 3 at tick 55 (0x3702) and restarts as type 1
								// past tick 100.
								if (tileTable[phase][k * 3] > 0x6402) {
									tileTable[phase][k * 3] = 1;
								} else if (tileTable[phase][k * 3] == 14082) {
									++tileTable[phase][k * 3];
									spriteState[k * 5 + 2] = 0x201;
								}
								break;
							case 3:
								// 0x5F03: at tick 95 type 3 drops back to type 2 so the tick-100
								// reset can run.
								if (tileTable[phase][k * 3] == 24323) {
									--tileTable[phase][k * 3];
									spriteState[k * 5 + 2] = 0x200;
								}
								break;
							default:
								break;
						}
					}
					if (tileTable[phase][k * 3] == -1) {
						continue;
					}
				}
				int w1 = 0x20;
				int h1 = 0x20;
				int l = tileTable[phase][k * 3] & 0xff;
				if (stage == 2) {
					w1 = spriteImages[l].getWidth();
					h1 = spriteImages[l].getHeight();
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
				if (tileTable[phase][k * 3 + 1] - cameraX + w1 > 0 && tileTable[phase][k * 3 + 1] - cameraX < 240 &&
						tileTable[phase][k * 3 + 2] - cameraY + h1 > 0 &&
						tileTable[phase][k * 3 + 2] - cameraY < 224) {
					if (isAttack) {
						enemyHealth[index++] = (short) k;
					}

					if (stage == 2) {
						// The box shrinks 8 px per side; types above 2 kill only while
						// blockedTicks is 0, types 0 and 1 trigger only if not ticking yet.
						if ((blockedTicks == 0 && l > 2 ||
								(tileTable[phase][k * 3] & 0xff00) == 0 && l < 2 && !frozen) &&
								intersects(
										px - 4,
										px + 4,
										py - 4,
										py + 4,
										tileTable[phase][k * 3 + 1] + 8,
										tileTable[phase][k * 3 + 1] + w1 - 8,
										tileTable[phase][k * 3 + 2] + 8,
										tileTable[phase][k * 3 + 2] + h1 - 8)) {
							if (stage == 2 && l > 2) {
								beginDying();
							} else {
								tileTable[phase][k * 3] += 0x100;
							}
						}
					} else if ((l > 3 && b && !frozen ||
							l == 0 && (tileTable[phase][k * 3] & 0xff00) == 0) &&
							intersects(
									px - 2,
									px + 2,
									py - 2,
									py + 2,
									tileTable[phase][k * 3 + 1],
									tileTable[phase][k * 3 + 1] + w1,
									tileTable[phase][k * 3 + 2],
									tileTable[phase][k * 3 + 2] + h1)) {
						if (l == 0) {
							tileTable[phase][k * 3] += 0x100;
						} else if (l == 4) {
							hasShield = true;
							// Adding 21 modulo 24 steps back 3 of 24 directions, e.g. 3 becomes 0,
							// 0 becomes 21; 7 to 17 face left.
							animSpeed = (byte) ((animSpeed + 21) % 24);
							if (animSpeed > 6 && animSpeed < 18) {
								facingRight = false;
							} else {
								facingRight = true;
							}
							int scxY = 0;
							if (heroState >> 12 == 9 && (frameCounter & 16) != 0) {
								scxY = 0x1005;
							} else if (heroState >> 12 == 10) {
								scxY = 0x200a;
							}

							if (animSpeed == 6) {
								heroState = scxY + 0x8200;
							} else if (animSpeed == 18) {
								heroState = scxY + 0x8204;
							} else if (animSpeed % 12 == 0) {
								heroState = scxY + 0x8202;
							} else if (animSpeed < 12) {
								heroState = scxY + 0x8201;
							} else {
								heroState = scxY + 0x8203;
							}
						} else if (l < 8) {
							// Types 5 to 7 push up, 8 to 10 down, 11 to 13 left, the rest right, 2
							// px per call.
							playerY -= 2;
							if (cameraY > 0) {
								cameraY += 2;
								scroll(2); // up
							}
						} else if (l < 11) {
							playerY += 2;
							if (cameraY < 912) {
								cameraY -= 2;
								scroll(4); // down
							}
						} else if (l < 14) {
							playerX -= 2;
							if (cameraX > 0) {
								cameraX += 2;
								scroll(3); // left
							}
						} else {
							playerX += 2;
							if (cameraX < 912) {
								cameraX -= 2;
								scroll(1); // right
							}
						}
						b = false;
					}

					if (phase == 0 && (stage == 2 && l > 2 ||
							stage == 5 && l > 0 && l < 4 &&
									spriteState[(10 + k) * 5] == 0) &&
							(tileTable[0][k * 3] & 0xff00) == 0) {
						tileTable[0][k * 3] += 0x100;
					}
				}
				// The first five phase 0 entries get a sprite at their centre whenever slot k is
				// empty.
				if (phase == 0 && (k < 5) && (tileTable[0][k * 3] != -1)) {
					if (spriteState[k * 5] == 0) {
						addSprite(3, (short) (tileTable[0][k * 3 + 1] + 16),
								(short) (tileTable[0][k * 3 + 2] + 16), -1, 18, k);
					}
				}
			}
		}
		// -2 ends the list of visible entries
		if (isAttack && index < tileTable[phase].length / 3) {
			enemyHealth[index] = -2;
		}
	}

	public void drawLayer(Graphics g, int k) {
		if (blinkTimer % 2 != 0) {
			return;
		}
		// enemyHealth[k] holds the first entry index to draw for layer k.
		int i = (int) enemyHealth[k];
		if (canAttack) {
			// The first entry wholly above the view ends drawing for this layer.
			for (; i <= tileTable[k].length / 3 - 1; ++i) {
				if (tileTable[k][i * 3 + 1] < cameraX + 240) {
					if ((tileTable[k][i * 3 + 2] - cameraY) +
							spriteImages[tileTable[k][i * 3]].getHeight() <= 0) {
						return;
					}
					g.drawImage(spriteImages[tileTable[k][i * 3]], tileTable[k][i * 3 + 1] - cameraX,
							tileTable[k][i * 3 + 2] - cameraY, 0);
				}
			}
		} else {
			// Drawing stops at the first entry starting past the right edge.
			while (i <= tileTable[k].length / 3 - 1 && tileTable[k][i * 3 + 1] < cameraX + 240) {
				if (stage == 1 && phase == 1 && k == 0) {
					g.setClip(tileTable[k][i * 3 + 1] - cameraX,
							tileTable[k][i * 3 + 2] - cameraY,
							spriteImages[tileTable[k][i * 3]].getWidth(),
							184 - tileTable[k][i * 3 + 2]);
				}

				if (stage == 3 && phase == 4 && gameOver) {
					g.setClip(0, 0, screenWidth, screenHeight);
					// Progress is field 3 of the last complete four-short record in effects.
					short progress = effects[effects.length / 4 * 4 - 4 + 3];
					switch (tileTable[k][i * 3]) {
						case 0x0000:
							// Image 0 loses a quarter of its width per step, e.g. progress 1 shows
							// 3/4; from 4 it is skipped.
							if (progress < 4) {
								g.setClip(tileTable[k][i * 3 + 1] - cameraX,
										tileTable[k][i * 3 + 2] - cameraY,
										spriteImages[0].getWidth() * (4 - progress) / 4,
										spriteImages[0].getHeight());
							} else {
								++i;
								continue;
							}
							break;
						case 0x0001:
							// Image 1 keeps (20 - progress) quarters of its height, e.g. 18 leaves
							// 2; from 20 it is skipped.
							if (progress > 0xf && progress < 20) {
								g.setClip(tileTable[k][i * 3 + 1] - cameraX,
										tileTable[k][i * 3 + 2] - cameraY,
										spriteImages[1].getWidth(),
										spriteImages[1].getHeight() / 4 * (20 - progress));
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
								tileTable[k][i * 3 + 2] -= spriteImages[tileTable[k][i * 3]].getHeight() / 10;
								g.setClip(tileTable[k][i * 3 + 1] - cameraX,
										(tileTable[k][i * 3 + 2] - cameraY) +
												spriteImages[2].getHeight() / 10 * (progress - 5),
										spriteImages[2].getWidth(),
										spriteImages[2].getHeight() / 10 * (15 - progress));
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
										0x10e0 - cameraX,
										tileTable[k][i * 3 + 2] - cameraY,
										spriteImages[3].getWidth() - (0x10e0 - tileTable[k][i * 3 + 1]),
										spriteImages[3].getHeight());
							}
							break;
						case 0x4:
							// Past world x 0x1140 the clip's right edge stays at 0x1140 plus the
							// image width.
							if (tileTable[k][i * 3 + 1] > 0x1140) {
								g.setClip(tileTable[k][i * 3 + 1] - cameraX,
										tileTable[k][i * 3 + 2] - cameraY,
										spriteImages[4].getWidth() - (tileTable[k][i * 3 + 1] - 0x1140),
										spriteImages[4].getHeight());
							}
							break;
						default:
							break;
					}
				}

				g.drawImage(spriteImages[tileTable[k][i * 3]],
						tileTable[k][i * 3 + 1] - cameraX,
						tileTable[k][i * 3 + 2] - cameraY, 0);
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
		for (int k = 0; enemyHealth[k] != -2 && k < enemyHealth.length; ++k) {
			short l = enemyHealth[k];
			// The fill cycles every 12 frames: bright red, dark red, black, dark red; e.g.
			// animFrame 7 gives 2, black.
			int col = animFrame % 12 / 3;
			if (col == 0) {
				g.setColor(0xd60000);
			} else {
				if (col == 2) {
					g.setColor(0);
				} else {
					g.setColor(0x640000);
				}
			}
			icon_index = tileTable[phase][l * 3] & 0xff;
			if (stage == 5) {
				icon_x = 0;
				icon_y = 0;
				w = h = 0x20;
				// Frames are 16 px cells of a strip image, drawn shifted by the frame offset and
				// clipped to one box, e.g. frame 3 shifts 48 px.
				if (icon_index > 10) {
					w = 0x10;
					if (icon_index > 13) {
						icon_x = (7 - animFrame % 8) * w;
					} else {
						icon_x = animFrame % 8 * w;
					}
					icon_y = (icon_index - 11) % 3 * h;
					icon_index = 6;
				} else if (icon_index > 4) {
					h = 0x10;
					icon_x = (icon_index - 5) % 3 * w;
					if (icon_index > 7) {
						icon_y = (7 - animFrame % 8) * h;
					} else {
						icon_y = animFrame % 8 * h;
					}
					icon_index = 5;
				} else if (icon_index == 4) {
					icon_x = animFrame % 8 * w;
				}
				g.setClip(tileTable[phase][l * 3 + 1] - cameraX,
						tileTable[phase][l * 3 + 2] - cameraY, w, h);
			}

			g.fillRect(tileTable[phase][l * 3 + 1] - cameraX, tileTable[phase][l * 3 + 2] - cameraY, w, h);

			g.drawImage(spriteImages[icon_index], (tileTable[phase][l * 3 + 1] - cameraX) - icon_x,
					(tileTable[phase][l * 3 + 2] - cameraY) - icon_y, 0);
		}
	}

	/**
	 * Records are image, x, y, segment count, angle in half steps 0 to 47, angle step; leaving the
	 * 240 by 224 view removes one.
	 */
	public void updateEnemies() {
		for (int k = 0; k < tileTable[1].length / 6; ++k) {
			if (tileTable[1][k * 6] == -1) ;
			else if (tileTable[1][k * 6 + 1] < cameraX || tileTable[1][k * 6 + 1] > cameraX + 240 ||
					tileTable[1][k * 6 + 2] < cameraY || tileTable[1][k * 6 + 2] > cameraY + 224) {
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

				if (frozen) {
					dead = false;
					frameDelay2 = 0;
				} else {
					if (!dead) {
						// Once dead is true, later poles in this pass only move the player if they
						// are enemyIndex2.
						if (dead = moveToward(
								tileTable[1][k * 6 + 1],
								tileTable[1][k * 6 + 2],
								tileTable[1][k * 6 + 4] / 2,
								tileTable[1][k * 6 + 3])) {
							enemyIndex2 = (byte) k;
						}
					} else {
						if (heroState >> 12 == 4) {
							if (k == enemyIndex2) {
								int angle2 = tileTable[1][k * 6 + 4] / 2;

								if (angle2 % 12 == 0) {
									// cosine and sine are scaled by 1000.
									playerX = tileTable[1][k * 6 + 1] + frameDelay2 * cosine(angle2) / 1000;
									playerY = tileTable[1][k * 6 + 2];
								} else if (angle2 % 6 == 0) {
									playerX = tileTable[1][k * 6 + 1];
									playerY = tileTable[1][k * 6 + 2] - frameDelay2 * sine(angle2) / 1000;
								} else {
									playerX = tileTable[1][k * 6 + 1] + frameDelay2 * cosine(angle2) / 1000;
									playerY = tileTable[1][k * 6 + 2] - frameDelay2 * sine(angle2) / 1000;
								}
							}
						} else {
							dead = false;
							frameDelay2 = 0;
							// Letting go snaps the player to a 4 px column and an 8 px row.
							playerX = playerX / 4 * 4;
							playerY = playerY / 8 * 8;
						}
					}
				}
			}
		}
	}

	/**
	 * Catches within 12 px across the pole (16 for diagonals) and range * 8 px along it;
	 * frameDelay2 then holds the signed distance along it.
	 */
	public boolean moveToward(int finalX, int finalY, int angle, int range) {
		int playerFootY;
		if (heroState == 0x210f) {
			if (jumpPhase > 4) {
				return false;
			}
			playerFootY = playerY;
		} else {
			if (heroState >> 12 == 4) {
				playerFootY = playerY + 12;
			} else {
				playerFootY = playerY - 40;
			}
		}

		if (angle % 12 == 0) { // 左右
			if (absolute(playerFootY - finalY) < 12 && absolute(
					playerX - finalX) < range * 8) {
				playerY = finalY;
				heroState = 0x4100;
				frameDelay2 = clampStep((playerX - finalX) * 1000 / cosine(angle), range);
				return true;
			}
		} else if (angle % 6 == 0) { // 上下
			if (absolute(playerX - finalX) < 12 && absolute(
					playerFootY - finalY) < range * 8) {
				playerX = finalX;
				heroState = 0x4100;
				frameDelay2 = clampStep((finalY - playerFootY) * 1000 / sine(angle), range);
				return true;
			}
		} else {
			int temp1 = sine(angle) * (playerX - finalX) / cosine(angle);
			// range * range * 64 is (8 * range) squared.
			if (absolute(temp1 + (playerFootY - finalY)) < 16 && temp1 * (temp1) +
					(playerX - finalX) * (playerX - finalX) <
					range * range * 16 * 4) {
				playerY = finalY - temp1;
				heroState = 0x4100;
				frameDelay2 = clampStep(temp1 * 1000 / sine(angle), range);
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
				int orbit_x = tileTable[1][k * 6 + 1] - cameraX;
				int orbit_y = tileTable[1][k * 6 + 2] - cameraY;
				short num = tileTable[1][k * 6 + 3];
				int size_x = spriteImages[tileTable[1][k * 6]].getWidth() / 2;
				int size_y = spriteImages[tileTable[1][k * 6]].getHeight() / 2;
				int cur_angle = tileTable[1][k * 6 + 4] / 2;
				for (int seg = 0; seg < num; ++seg) {
					// The middle index is left out, e.g. num 5 draws offsets -2, -1, 1, 2.
					if (seg != num / 2) {
						g.drawImage(spriteImages[tileTable[1][k * 6]],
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
