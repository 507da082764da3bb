import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主遊戲畫面

class GameCanvas extends FullCanvas implements Runnable {
	int screenWidth;
	int screenHeight;
	int viewX;
	int viewY;
	int keyCode;
	long lastTime;
	byte mode;
	int frameCounter;
	int tickCounter;
	byte subState;
	byte nextState;
	byte difficulty;
	boolean loaded;
	boolean gameStarted;
	int highScore;
	int stage;
	int lives;
	int effectBase;
	boolean levelComplete;
	byte hashA;
	byte hashB;
	byte[][] mapFlags;
	boolean bossDefeated;
	boolean[] enemyActive;
	boolean active;
	byte[][] hitBoxes;
	int playerX;
	int playerHealth;
	boolean playerFacingRight;
	int playerVelocityX;
	int playerVelocityY;
	byte playerState;
	Image playerImage;
	byte[][] playerFrames;
	byte[][][] playerAnims;
	short[] playerOffsets;
	byte bulletType;
	boolean[] bulletActive;
	byte maxBullets;
	byte[] bulletTypes;
	byte[][] bulletBoxes;
	short[] itemPositions;
	short[] effectX;
	short[] hudX;
	short[] glyphOffsets;

	public void updateSprites(boolean flag) {
		// 物件移動與更新及物件碰撞檢查
		int k2 = 0;
		int l2 = 0;
		for (int j1 = 0; j1 < 20; j1++) {
			if (playerOffsets[j1 * 4 + 0] >> 8 == 0) {
				continue;
			}
			int hit = 0;
			int k1 = 8;
			update: {
				switch (playerOffsets[j1 * 4 + 0] >> 8) {
				case 2:
					if (playerOffsets[j1 * 4 + 1] >> 8 > 0) {
						playerOffsets[j1 * 4 + 1] -= 256;
					} else {
						playerOffsets[j1 * 4 + 0] = 514;
					}
					// break update skips the shared frame advance at the end of the block. Only
					// types 9, 10, 11 and 15 reach it through a plain break.
					break update;
				case 3:
					if (playerOffsets[j1 * 4 + 1] >> 8 > 0) {
						if (flag) {
							playerOffsets[j1 * 4 + 1] -= 256;
						}
						k1 = 0;
					} else {
						k1 = 8;
					}
					if (flag) {
						// This swaps each odd frame with the even frame after it, e.g. 1 and 2, so
						// type 3 flickers between two frames.
						if (playerOffsets[j1 * 4 + 0] % 2 == 0) {
							playerOffsets[j1 * 4 + 0]--;
						} else {
							playerOffsets[j1 * 4 + 0]++;
						}
					}
					break update;
				case 4:
					// 追蹤目標, 高兩位元為目標種類, 其餘高位元為目標索引
					if (flag) {
						if (bulletTypes[j1] > 45) {
							// After 45 timer steps the high byte is cleared to kind 0. Kind 0 does
							// nothing once the timer is past 45, so the shot keeps its last
							// direction.
							playerOffsets[j1 * 4 + 1] &= 0xff;
						} else {
							bulletTypes[j1]++;
						}
					}
					int i2 = (playerOffsets[j1 * 4 + 1] & 0x3fff) >> 8;
					switch ((playerOffsets[j1 * 4 + 1] & 0xc000) >> 14) {
					case 0:
						if (bulletTypes[j1] <= 45) {
							int l1 = -1;
							if ((l1 = findNearestBullet(j1)) == -1) {
								// A failed search rotates the target kind. 0x9400 is kind 2 with
								// index 20, which fails the i2 < 20 test, so the next call
								// searches with findNearestEnemy. 0xc500 is kind 3 with index 5,
								// which fails i2 < 5, so the call after that uses findNearestItem.
								// 0x4500 sets kind 1 with index 5.
								playerOffsets[j1 * 4 + 1] = (short) (0x9400 + (playerOffsets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, itemPositions[l1 * 5 + 3], itemPositions[l1 * 5 + 4] - 8);
							playerOffsets[j1 * 4 + 1] = (short) (0x4000 + (l1 << 8) + newDir);
						}
						break;
					case 1:
						if (i2 < 20 && itemPositions[i2 * 5] != 0 && (itemPositions[i2 * 5 + 0] & 0xff) > 0 && (hashA != 3 || hashB != 3 || i2 != 0 || (itemPositions[i2 * 5 + 2] & 0xff) == 2)) {
							int i1 = nextDirection(j1, itemPositions[i2 * 5 + 3], itemPositions[i2 * 5 + 4] - 8);
							playerOffsets[j1 * 4 + 1] = (short) ((playerOffsets[j1 * 4 + 1] & 0xff00) + i1);
						} else {
							int j2 = -1;
							if ((j2 = findNearestBullet(j1)) == -1) {
								playerOffsets[j1 * 4 + 1] = (short) (0x9400 + (playerOffsets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, itemPositions[j2 * 5 + 3], itemPositions[j2 * 5 + 4] - 8);
							playerOffsets[j1 * 4 + 1] = (short) (0x4000 + (j2 << 8) + newDir);
						}
						break;
					case 2:
						if (i2 < 20 && effectX[i2 * 5] != 0 && (effectX[i2 * 5 + 0] & 0x80) == 0) {
							int k2x = nextDirection(j1, effectX[i2 * 5 + 3], effectX[i2 * 5 + 4]);
							playerOffsets[j1 * 4 + 1] = (short) ((playerOffsets[j1 * 4 + 1] & 0xff00) + k2x);
						} else {
							int l2x = -1;
							if ((l2x = findNearestEnemy(j1)) == -1) {
								playerOffsets[j1 * 4 + 1] = (short) (0xc500 + (playerOffsets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, effectX[l2x * 5 + 3], effectX[l2x * 5 + 4]);
							playerOffsets[j1 * 4 + 1] = (short) (0x8000 + (l2x << 8) + newDir);
						}
						break;
					case 3:
						if (i2 < 5 && hudX[i2 * 4] != 0 && (hudX[i2 * 4 + 1] & 0xff) < 2) {
							int i3 = nextDirection(j1, hudX[i2 * 4 + 2], hudX[i2 * 4 + 3]);
							playerOffsets[j1 * 4 + 1] = (short) ((playerOffsets[j1 * 4 + 1] & 0xff00) + i3);
						} else {
							int j3 = -1;
							if ((j3 = findNearestItem(j1)) == -1) {
								playerOffsets[j1 * 4 + 1] = (short) (0x4500 + (playerOffsets[j1 * 4 + 1] & 0xff));
								break;
							}
							int newDir = nextDirection(j1, hudX[j3 * 4 + 2], hudX[j3 * 4 + 3]);
							playerOffsets[j1 * 4 + 1] = (short) (0xc000 + (j3 << 8) + newDir);
						}
						break;
					}
					byte byte0 = (byte) wrapAngle(playerOffsets[j1 * 4 + 1] & 0xff);
					// Directions run 0 to 23, and d + 12 mod 24 is the reverse. Directions
					// mirrored around 6 share a frame, e.g. 3 and 9 both use frame 10.
					int j4;
					if (byte0 == 6) {
						j4 = 9;
					} else if (byte0 == 3 || byte0 == 9) {
						j4 = 10;
					} else if (byte0 == 0 || byte0 == 12) {
						j4 = 11;
					} else if (byte0 == 21 || byte0 == 15) {
						j4 = 12;
					} else if (byte0 == 18) {
						j4 = 13;
					} else {
						j4 = playerOffsets[j1 * 4 + 0] & 0xff;
					}
					playerOffsets[j1 * 4 + 0] = (short) ((playerOffsets[j1 * 4 + 0] & 0xff00) + j4);
					break update;
				case 5:
					if (playerOffsets[j1 * 4 + 1] >> 8 > 0) {
						playerOffsets[j1 * 4 + 1] -= 256;
					} else {
						// This becomes type 9 frame 0 with a counter of 6. Type 9 passes counter -
						// 1 to allocSprite on its frame 2.
						playerOffsets[j1 * 4 + 0] = 2304;
						playerOffsets[j1 * 4 + 1] = 1536;
					}
					break update;
				case 6:
					int k3 = playerOffsets[j1 * 4 + 1] >> 8;
					if (bossDefeated) {
						playerOffsets[j1 * 4 + 1] = (short) (playerOffsets[j1 * 4 + 1] & 0xff00 | bulletType);
						k1 = 12;
						if (flag) {
							playerOffsets[j1 * 4 + 0] += 3;
							// Stepping by 3 and pulling back by 9 once past 27 keeps the frame
							// inside a window of nine frames.
							if ((playerOffsets[j1 * 4 + 0] & 0xff) > 27) {
								playerOffsets[j1 * 4 + 0] -= 9;
							}
						}
					} else {
						if (k3 == 0) {
							if (maxBullets > 6 && flag) {
								maxBullets = (byte) (maxBullets == 7 ? 8 : 7);
							}

							if ((playerOffsets[j1 * 4 + 1] & 0xff) == bulletType) {
								bulletActive[0] = false;
							} else {
								playerOffsets[j1 * 4 + 1] = (short) (playerOffsets[j1 * 4 + 1] & 0xff00 | bulletType);
								bulletActive[0] = true;
							}
						} else {
							// 跟隨前一節的方向
							int k2x = playerOffsets[(j1 - 1) * 4 + 1] & 0xff;
							if (!bulletActive[k3 - 1]) {
								if ((playerOffsets[j1 * 4 + 1] & 0xff) == k2x) {
									bulletActive[k3] = false;
								} else {
									int l2x = steerDirection(k2x, playerOffsets[j1 * 4 + 1] & 0xff);
									playerOffsets[j1 * 4 + 1] = (short) (playerOffsets[j1 * 4 + 1] & 0xff00 | l2x);
									bulletActive[k3] = true;
								}
							} else {
								// While the previous segment is still turning, this one turns only
								// when it lags by more than 3 direction steps. This spreads the
								// bend along the chain.
								if (absolute((playerOffsets[j1 * 4 + 1] & 0xff) - k2x) > 3) {
									int i3x = steerDirection(k2x, playerOffsets[j1 * 4 + 1] & 0xff);
									playerOffsets[j1 * 4 + 1] = (short) (playerOffsets[j1 * 4 + 1] & 0xff00 | i3x);
									bulletActive[k3] = true;
								} else {
									bulletActive[k3] = false;
								}
							}
						}
						k1 = 12;
					}
					// The segment is placed at the hero anchor, mirrored by facing, plus k3 * k1
					// along its direction. For example, k3 = 2, k1 = 12 and cosine 1000 give 24
					// pixels.
					playerOffsets[j1 * 4 + 2] = (short) (playerVelocityX + hitBoxes[playerX >> 8 & 0xf][playerHealth * 2 + 0]
							* (playerFacingRight ? 1 : -1) + cosine(playerOffsets[j1 * 4 + 1] & 0xff) * k3 * k1 / 1000);
					playerOffsets[j1 * 4 + 3] = (short) (playerVelocityY + hitBoxes[playerX >> 8 & 0xf][playerHealth * 2 + 1]
							- sine(playerOffsets[j1 * 4 + 1] & 0xff) * k3 * k1 / 1000);
					break update;
				case 7:
					if (!flag) {
						if (playerOffsets[j1 * 4 + 1] >> 8 > 0) {
							playerOffsets[j1 * 4 + 1] -= 256;
						}
						if (!bossDefeated) {
							addSpriteSlot(6, playerOffsets[j1 * 4 + 2] - (10 - (playerOffsets[j1 * 4 + 1] >> 8)) * 2, playerOffsets[j1 * 4 + 3], 12, 8);
						}
					}
					// Speed rises as the counter falls: counter 10 gives 0, counter 0 gives 10.
					// The trail is spawned 2 * speed behind on x.
					k1 = 10 - (playerOffsets[j1 * 4 + 1] >> 8);
					break update;
				case 9:
					if ((playerOffsets[j1 * 4 + 1] >> 8 > 0) && ((playerOffsets[j1 * 4 + 0] & 0xff) == 2)) {
						int l3 = allocSprite((playerOffsets[j1 * 4 + 1] >> 8) - 1, playerOffsets[j1 * 4 + 2], playerOffsets[j1 * 4 + 3]);
						if (l3 != -1 && hashA == 2) {
							if (enemyActive[j1]) {
								enemyActive[l3] = true;
							} else {
								if (playerOffsets[l3 * 4 + 2] < 400 || playerOffsets[l3 * 4 + 2] > 496) {
									playerOffsets[l3 * 4 + 0] = 0;
								} else {
									enemyActive[l3] = false;
								}
							}
						}
					}
					k1 = 0;
					break;
				case 10:
				case 11:
					break;
				case 15:
					k1 = 0;
					break;
				default:
					break update;
				}

				playerOffsets[j1 * 4 + 0]++;
				// Once the frame reaches the length of this type's frame list, the slot is freed.
				// Collision and movement are then skipped.
				if ((playerOffsets[j1 * 4 + 0] & 0xff) >= bulletBoxes[playerOffsets[j1 * 4 + 0] >> 8].length) { // 動畫已完成
					playerOffsets[j1 * 4 + 0] = 0;
					continue;
				}
			}
			// Collision applies to types below 9 and to the first four frames of type 9.
			if (playerOffsets[j1 * 4 + 0] >> 8 < 9 || playerOffsets[j1 * 4 + 0] >> 8 == 9 && (playerOffsets[j1 * 4 + 0] & 0xff) < 4) { // 檢查碰撞
				int letter = -1;
				if (hashA == 1 && stage < 592) {
					if (tryBreakBlock(j1)) {
						letter = 0;
						hit = 2;
					}
				} else if (bossDefeated) {
					int j4 = getTileAttribute(playerOffsets[j1 * 4 + 2], playerOffsets[j1 * 4 + 3]);
					if (playerOffsets[j1 * 4 + 0] >> 8 < 6 && j4 == 1) {
						if (playerOffsets[j1 * 4 + 0] >> 8 == 5) {
							playerOffsets[j1 * 4 + 0] = 2304;
							playerOffsets[j1 * 4 + 1] = 1536;
						} else {
							playerOffsets[j1 * 4 + 0] = 3840;
						}
						continue;
					}
					if (hashA == 2) {
						byte byte2 = (byte) wrapAngle(playerOffsets[j1 * 4 + 1] & 0xff);
						if (playerOffsets[j1 * 4 + 0] >> 8 == 6 && playerVelocityX >= 400 && playerVelocityX <= 496 && (playerState != 1 || !(playerVelocityY >= 432 && playerVelocityY <= 528)) && (playerVelocityY >= 416 && playerVelocityY <= 544 && j4 == 1 || playerVelocityY < 416 && playerOffsets[j1 * 4 + 3] >= 416 && j4 == 1
								|| (playerOffsets[j1 * 4 + 2] <= 400 || playerOffsets[j1 * 4 + 2] >= 496) && j4 == 3 || playerVelocityY > 544 && (playerOffsets[j1 * 4 + 3] < 544 && j4 == 1 || (playerOffsets[j1 * 4 + 2] <= 400 || playerOffsets[j1 * 4 + 2] >= 496) && j4 == 3))) {
							maxBullets = (byte) j1;
							// This reuses j1 to clear the remaining chain segments up to slot 6.
							// It leaves j1 at 7, so the outer continue resumes at slot 8.
							for (; j1 < 7; j1++) {
								playerOffsets[j1 * 4 + 0] = 0;
							}

							continue;
						}

						int i4 = classifyMove(j4, byte2, playerOffsets[j1 * 4 + 2], playerOffsets[j1 * 4 + 3], enemyActive[j1] ? 1 : 0);
						if (i4 == 0 || !enemyActive[j1] && (playerOffsets[j1 * 4 + 2] < 400 || playerOffsets[j1 * 4 + 2] > 496)) {
							if (playerOffsets[j1 * 4 + 0] >> 8 == 5) {
								playerOffsets[j1 * 4 + 0] = 2304;
								playerOffsets[j1 * 4 + 1] = 1536;
							} else if (playerOffsets[j1 * 4 + 0] >> 8 == 6) {
								if (!enemyActive[j1] && playerVelocityX >= 384 && playerVelocityX <= 512 && playerVelocityY >= 416 && playerVelocityY <= 544 && playerState == 0) {
									maxBullets = (byte) j1;
									for (; j1 < 7; j1++) {
										playerOffsets[j1 * 4 + 0] = 0;
									}
								}
							} else if (enemyActive[j1]) {
								playerOffsets[j1 * 4 + 0] = 0;
							} else {
								playerOffsets[j1 * 4 + 0] = 3840;
							}
							continue;
						}
						if (i4 == 3) {
							enemyActive[j1] = true;
						} else if (i4 == 2) {
							enemyActive[j1] = false;
						}
						if (playerOffsets[j1 * 4 + 0] >> 8 == 6) {
							if ((playerVelocityX >= 400 && playerVelocityX <= 496 && (playerVelocityY <= 416 || playerVelocityY >= 544) || playerState == 0) && playerOffsets[j1 * 4 + 3] < 544 && playerOffsets[j1 * 4 + 3] > 416) {
								enemyActive[j1] = false;
							} else if (playerOffsets[j1 * 4 + 3] > 544 || playerOffsets[j1 * 4 + 3] < 416) {
								enemyActive[j1] = true;
							}
						}
					}
				}
				// A type 6 segment is tested only on flagged even frames.
				if (letter == -1 && (playerOffsets[j1 * 4 + 0] >> 8 != 6 || playerOffsets[j1 * 4 + 0] >> 8 == 6 && flag && highScore % 2 == 0)) {
					letter = checkHit(j1);
					if (letter != -1) {
						if (hashA == 1 && (hashB == 0 && (letter == 7 || letter == 8) || hashB == 1 || hashB == 3 && letter > 3)) {
							hit = 2;
						} else if ((hashA == 2 || hashA == 5) && (hashB == 0 && letter == 4 || hashB == 1)) {
							hit = 2;
						} else if (hashA == 3 && (hashB == 0 && letter < 5 || hashB == 1 || hashB == 2 && letter == 33 || hashB == 3 && letter > 3 || hashB == 4)) {
							hit = 2;
						} else if (hashA == 4 && (hashB == 0 && letter == 31 || hashB == 1 && letter < 31 || hashB >= 2)) {
							hit = 2;
						} else if (hashA == 6 && (hashB == 0 && (letter == 2 || letter == 31) || hashB == 1 && (letter == 6 || letter == 7 || letter == 8 || letter == 11) || hashB == 2 || hashB == 3 && letter != 1 && letter != 4 || hashB > 3)) {
							hit = 2;
						}
					}
				}
				if (letter == -1) {
					letter = checkAttackHit(j1);
				}
				if (letter == -1) {
					letter = checkItemHit(j1);
				}
				// Type 3 passes through ordinary hits. Only a hit == 2 target removes it.
				if (letter != -1 && hit == 0 && playerOffsets[j1 * 4 + 0] >> 8 != 3) {
					hit = 1;
				}
			}
			if (hit == 0) { // 物件移動
				if (playerOffsets[j1 * 4 + 0] >> 8 != 6) {
					// sine and cosine are scaled by 1000, so speed 8 at 707 moves 5 pixels,
					// truncated. y is subtracted because screen y grows downward.
					playerOffsets[j1 * 4 + 2] += k1 * cosine(playerOffsets[j1 * 4 + 1] & 0xff) / 1000;
					playerOffsets[j1 * 4 + 3] -= k1 * sine(playerOffsets[j1 * 4 + 1] & 0xff) / 1000;
					// Shots are freed 16 pixels beyond the 240 by 224 view.
					if (playerOffsets[j1 * 4 + 2] > stage + 240 + 16 || playerOffsets[j1 * 4 + 2] < stage - 16 || playerOffsets[j1 * 4 + 3] > lives + 224 + 16 || playerOffsets[j1 * 4 + 3] < lives - 16) {
						playerOffsets[j1 * 4 + 0] = 0; // 超出畫面則移除
					}
				}
			} else {
				switch (playerOffsets[j1 * 4 + 0] >> 8) {
				case 1:
				case 2:
				case 4:
					if (bossDefeated) {
						playerOffsets[j1 * 4 + 0] = 3840;
					} else {
						playerOffsets[j1 * 4 + 0] = 2560;
						// Type 10 with counter 8 gets the reversed direction, e.g. 5 becomes 17,
						// so the shot bounces back.
						playerOffsets[j1 * 4 + 1] = (short) (0x800 + ((playerOffsets[j1 * 4 + 1] & 0xff) + 12) % 24);
					}
					break;

				case 3:
					if (hit == 2) {
						playerOffsets[j1 * 4 + 0] = 0;
					}
					break;

				case 5:
					playerOffsets[j1 * 4 + 0] = 2304;
					playerOffsets[j1 * 4 + 1] = 1536;
					break;
				}
			}
		}

	}

	public void drawSprites3(Graphics g) {
		int k3 = 0;
		if (bossDefeated) {
			k3 = 1;
		}
		for (int k = 0; k < 20; k++) {
			if (playerOffsets[k * 4 + 0] >> 8 == 0) {
				continue;
			}
			// In stage 2 with levelComplete set, only sprites whose enemyActive differs from active
			// are drawn.
			if (hashA == 2 && levelComplete && active == enemyActive[k]) {
				continue;
			}
			if (playerOffsets[k * 4 + 0] >> 8 > 7) {
				drawSprite(g, playerOffsets[k * 4 + 0] >> 8, playerOffsets[k * 4 + 2] - stage, playerOffsets[k * 4 + 3] - lives, playerOffsets[k * 4 + 0] & 0xff, false);
				continue;
			}
			int k2 = playerOffsets[k * 4 + 1] & 0xff;
			int l = playerOffsets[k * 4 + 0] & 0xff;
			int i5 = playerAnims[k3][l][0] * 4;
			int i1 = (playerOffsets[k * 4 + 2] - stage) * 1 + playerAnims[k3][l][1];
			int j1 = (playerOffsets[k * 4 + 3] - lives) * 1 + playerAnims[k3][l][2];
			// Frames 9 to 18 facing directions 7 to 17, frames 7 and 8 at directions 9 or 21, and
			// type 6 while maxBullets is even all go through drawDirect with mode 2. Everything
			// else is clipped straight from the sheet.
			if (l > 8 && l < 19 && k2 > 6 && k2 < 18 || (l == 7 || l == 8) && (k2 == 9 || k2 == 21) || maxBullets % 2 == 0 && playerOffsets[k * 4 + 0] >> 8 == 6 && !bossDefeated) {
				g.setClip(0, 0, screenWidth, screenHeight);
				drawDirect(g, playerImage, playerFrames[k3][i5 + 0] & 0xff, playerFrames[k3][i5 + 1] & 0xff, playerFrames[k3][i5 + 2], playerFrames[k3][i5 + 3], 2, i1 - (playerFrames[k3][i5 + 2] + playerAnims[k3][playerOffsets[k * 4 + 0] & 0xff][1] * 2), j1, 0);
			} else {
				// The clip rectangle is the frame size, and the sheet is offset by the frame's
				// origin, so only that frame shows.
				g.setClip(i1, j1, playerFrames[k3][i5 + 2], playerFrames[k3][i5 + 3]);
				g.drawImage(playerImage, i1 - (playerFrames[k3][i5 + 0] & 0xff), j1 - (playerFrames[k3][i5 + 1] & 0xff), 0);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public boolean tryBreakBlock(int id) {
		// glyphOffsets[0] holds type 1 in the high byte and remaining hits in the low byte.
		if (!(glyphOffsets[0] >> 8 == 1 && stage >= 64)) {
			return false;
		}

		if (collides(id, 0, (int) glyphOffsets[1] - 24, glyphOffsets[1] + 24, glyphOffsets[2] - 48, glyphOffsets[2])) {
			glyphOffsets[0]--;
			if ((glyphOffsets[0] & 0xff) == 0) {
				// When the hits reach zero, it becomes type 2 and the 2-by-4 tile block at columns
				// 4 and 5, rows 21 to 24, is cleared. The row stride is effectBase / 8, e.g. 80 for
				// a width of 640.
				glyphOffsets[0] = 512;
				mapFlags[hashB][4 + effectBase / 8 * 21] = 0;
				mapFlags[hashB][5 + effectBase / 8 * 21] = 0;
				mapFlags[hashB][4 + effectBase / 8 * 22] = 0;
				mapFlags[hashB][5 + effectBase / 8 * 22] = 0;
				mapFlags[hashB][4 + effectBase / 8 * 23] = 0;
				mapFlags[hashB][5 + effectBase / 8 * 23] = 0;
				mapFlags[hashB][4 + effectBase / 8 * 24] = 0;
				mapFlags[hashB][5 + effectBase / 8 * 24] = 0;
			}
			// Every hit returns true, including the one that breaks the block.
			return true;
		}

		return false;
	}
}
