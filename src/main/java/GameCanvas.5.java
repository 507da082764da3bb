import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int screenWidth;
    int screenHeight;
    int viewX;
    int viewY;
    boolean soundEnabled;
    int keyCode;
    int keyState;
    boolean keyHeld;
    int score;
    long lastTime;
    byte mode;
    boolean finished;
    boolean paused;
    byte menuIndex;
    int frameCounter;
    int tickCounter;
    boolean loaded;
    int timer;
    int highScore;
    int bonusScore;
    Image fontImage;
    Image[] images;
    Image hudImage;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] effectImages;
    Image logoImage;
    Image backgroundImage;
    int stage;
    int lives;
    boolean gameOver;
    byte hashA;
    byte hashB;
    boolean bossDefeated;
    boolean[] enemyActive;
    boolean[] enemyVisible;
    boolean[] enemyHit;
    boolean[] enemyDead;
    boolean active;
    short[] enemyHealth;
    byte[] enemyTypes;
    Image[] tileImages;
    int playerVelocityX;
    int playerVelocityY;
    short[] itemPositions;
    int currentMidi;

    public void paintSelector(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // timer must be a valid index into effectImages here.
        g.drawImage(effectImages[timer], 32 + viewX, 32 + viewY, 0);
    }

    public void enterMenu() {
        // Progress is saved before the images are unloaded and the menu takes over.
        saveProgress();
        timer = 0;
        images[1] = loadImage("font2");
        unloadImages();
        setSoftKeys(0, -1);
    }

    public void updateMenu() {
        if (!loaded && currentMidi != 8) {
            playMusic(1, 8);
        }
        bonusScore++;
        if (loaded) {
            // On the game-over screen the only choice is the second entry, so any confirm goes to
            // stage 4.
            if ((keyCode & 0x110) != 0) {
                startStage(4);
            }
        } else {
            // Bits 1 and 2 step between the two entries, wrapping 0 and 1 in both directions. The
            // key state is cleared so one press moves once.
            if ((keyState & 1) != 0) {
                keyState = 0;
                timer--;
                if (timer < 0) {
                    timer = 1;
                }
            } else if ((keyState & 2) != 0) {
                keyState = 0;
                timer++;
                if (timer > 1) {
                    timer = 0;
                }
            }
            if ((keyCode & 0x110) != 0) {
                if (timer == 0) {
                    startNewGame();
                } else {
                    startStage(4);
                }
            }
        }
    }

    public void paintMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawFontChar(g, 1, 60 + viewX, 40 + viewY, 0, 1, 4);
        drawNumber(g, 180 + viewX, 55 + viewY, tickCounter, true, 7);
        drawFontChar(g, 1, 60 + viewX, 70 + viewY, 2, 1, 2);
        drawNumber(g, 180 + viewX, 85 + viewY, frameCounter, true, 7);
        if (loaded) {
            drawFontChar(g, 1, 90 + viewX, 135 + viewY, 5, 4, 2);
            drawFontChar(g, 1, 120 + viewX, 135 + viewY, 4, 1, 2);
        } else {
            drawFontChar(g, 0, 90 + viewX, 120 + viewY, 0, 1, 2);
            drawFontChar(g, 1, 120 + viewX, 120 + viewY, 0, 4, 2);
            drawFontChar(g, 1, 90 + viewX, 150 + viewY, 2, 4, 2);
            drawFontChar(g, 1, 120 + viewX, 150 + viewY, 7, 4, 1);
            drawFontChar(g, 1, 135 + viewX, 150 + viewY, 5, 1, 1);
        }
        drawFontChar(g, 0, 90 + viewX, 180 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 180 + viewY, 2, 1, 1);
        drawFontChar(g, 0, 135 + viewX, 180 + viewY, 4, 0, 2);
        // The selector sits 30 pixels per entry below 147 and is fixed on entry 1 after game over.
        // bonusScore % 2 alternates its frame.
        drawItemIcon(g, 60 + viewX, 147 + viewY + (loaded ? 1 : timer) * 30, bonusScore % 2);
    }

    public void releaseResources() {
    }

    public void updateSelection() {
        bonusScore++;
        updateMusic();
        if ((keyCode & 1) != 0) {
            keyCode = 0;
            timer--;
            if (timer < 0) {
                timer = 1;
            }
        } else if ((keyCode & 2) != 0) {
            keyCode = 0;
            timer++;
            if (timer > 1) {
                timer = 0;
            }
        } else if ((keyCode & 0x110) != 0) {
            keyCode = 0;
            if (timer == 0) {
                playMusic(-1, currentMidi);
                keyCode = 0;
                if (bossDefeated && hashB == 0) {
                    setSoftKeys(2, 3);
                } else {
                    setSoftKeys(2, -1);
                }
                mode = 8;
            } else if (timer == 1) {
                saveProgress();
                unloadImages();
                startStage(4);
            }
        } else if ((keyCode & 0x200) != 0) {
            playMusic(-1, currentMidi);
            keyCode = 0;
            if (bossDefeated && hashB == 0) {
                setSoftKeys(2, 3);
            } else {
                setSoftKeys(2, -1);
            }
            mode = 8;
        }
    }

    public void paintHeroList(Graphics g) {
        renderFrame(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(65 + viewX, 80 + viewY, 110, 70);
        drawFontChar(g, 0, 100 + viewX, 88 + viewY, 3, 1, 1);
        drawFontChar(g, 0, 125 + viewX, 88 + viewY, 4, 1, 1);
        drawFontChar(g, 0, 90 + viewX, 108 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 108 + viewY, 0, 1, 2);
        drawFontChar(g, 0, 90 + viewX, 128 + viewY, 2, 0, 2);
        drawFontChar(g, 0, 120 + viewX, 128 + viewY, 2, 1, 1);
        drawFontChar(g, 0, 135 + viewX, 128 + viewY, 4, 0, 2);
        // The selector steps 20 pixels per entry, from 105.
        drawItemIcon(g, 72 + viewX, 105 + viewY + timer * 20, bonusScore % 2);
    }

    public void initBattle() {
        hudImage = loadImage(new StringBuffer().append("l").append(hashA).toString());
        tileImages[2] = loadImage("p");
        playMusic(-1, 0);
        // The map cursor starts on cell 5, which is column 1, row 1.
        timer = 5;
        enemyActive = new boolean[20];
        enemyVisible = new boolean[20];
        enemyHit = new boolean[20];
        enemyDead = new boolean[20];
        active = false;
        if (hashA == 2) {
            enemyHealth = new short[]{4, 171, 11, 11, 55, 119, 113, 119, 158, 4};
        } else {
            enemyHealth = new short[]{17, 15, 29, 150, 106, 60, 151, 137, 164, 41};
        }
        enemyTypes = new byte[240];
        setSoftKeys(0, -1);
    }

    public void updateHeroMove() {
        if (bossDefeated) {
            highScore++;
            // cursor moves over a 4x4 grid of map cells, wrapping at the edges
            if ((keyCode & 8) != 0) {
                if (timer % 4 == 3) {
                    timer -= 3;
                } else {
                    timer++;
                }
                keyCode = 0;
            } else if ((keyCode & 4) != 0) {
                if (timer % 4 == 0) {
                    timer += 3;
                } else {
                    timer--;
                }
                keyCode = 0;
            } else if ((keyCode & 1) != 0) {
                if (timer / 4 == 0) {
                    timer += 12;
                } else {
                    timer -= 4;
                }
                keyCode = 0;
            } else if ((keyCode & 2) != 0) {
                if (timer / 4 == 3) {
                    timer -= 12;
                } else {
                    timer += 4;
                }
                keyCode = 0;
            } else if ((keyCode & 0x110) != 0) {
                // This evaluates left to right as ((col * 240) / 16) * 16. The division is exact,
                // so it equals col * 240. For example, cell 6 is column 2, row 1, giving stage =
                // 576 and lives = 352.
                stage = 96 + timer % 4 * 240 / 16 * 16;
                lives = 128 + timer / 4 * 224 / 16 * 16;

                // These per-stage, per-cell nudges shift the starting view away from the plain
                // grid position.
                if (hashA == 2 && timer == 14) {
                    lives += 32;
                } else if (hashA == 5) {
                    if (timer == 1) {
                        lives -= 32;
                    } else if (timer == 2) {
                        lives += 56;
                    } else if (timer == 3) {
                        lives += 32;
                    } else if (timer == 9) {
                        stage += 64;
                        lives -= 32;
                    } else if (timer == 13) {
                        lives -= 60;
                    } else if (timer == 14) {
                        lives -= 32;
                    }
                }
                playerVelocityX = stage + 120;
                playerVelocityY = lives + 112;
                // The old images are released and a collection is requested before the
                // replacements load, so both sets need not fit in memory at once.
                hudImage = null;
                tileImages[2] = null;
                System.gc();
                hudImage = loadImage(new StringBuffer().append("m").append(hashA).append("").append(hashB).toString());
                tileImages[2] = loadImage("hero2");
                drawBackground(stage, lives);
                startStage(8);
            }
        } else if ((keyCode & 0x200) != 0) {
            bossDefeated = true;
            playMusic(-1, 0);
            setSoftKeys(0, -1);
        }
    }

    public void paintMap(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The hudImage is centred horizontally and bottom-aligned inside a 240x240 area.
        g.drawImage(hudImage, viewX + (240 - hudImage.getWidth()) / 2, viewY + (240 - hudImage.getHeight()), 0);
        // The same image is drawn four times through 13x13 clips, one at each corner of a 50-pixel
        // cell. Corners at +37 (50 - 13) draw the image 13 pixels further left or up, so a
        // neighbouring piece of it shows through.
        g.setClip(20 + viewX + timer % 4 * 50, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50, 13, 13);
        g.drawImage(tileImages[2], 20 + viewX + timer % 4 * 50, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50, 0);
        g.setClip(20 + viewX + timer % 4 * 50 + 37, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50, 13, 13);
        g.drawImage(tileImages[2], 20 + viewX + timer % 4 * 50 + 37 - 13, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50, 0);
        g.setClip(20 + viewX + timer % 4 * 50, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50 + 37, 13, 13);
        g.drawImage(tileImages[2], 20 + viewX + timer % 4 * 50, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50 + 37 - 13, 0);
        g.setClip(20 + viewX + timer % 4 * 50 + 37, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50 + 37, 13, 13);
        g.drawImage(tileImages[2], 20 + viewX + timer % 4 * 50 + 37 - 13, viewY + (240 - hudImage.getHeight()) + timer / 4 * 50 + 37 - 13, 0);
        int baseX = viewX + (240 - hudImage.getWidth()) / 2 + 14, baseY = viewY + (240 - hudImage.getHeight()) + 9;
        // enemyHealth holds five (x, y) pairs relative to baseX/baseY. On stage 5 the sheet
        // column alternates with highScore, and on stage 2 the row alternates instead.
        for (int i = 0; i < 5; i++) {
            g.setClip(baseX + enemyHealth[i * 2], baseY + enemyHealth[i * 2 + 1], 10, 10);
            g.drawImage(tileImages[2], baseX + enemyHealth[i * 2] - 26 - (hashA == 5 ? highScore % 2 : 2) * 10, baseY + enemyHealth[i * 2 + 1] - 6 - (hashA == 2 ? highScore % 2 : 1) * 10, 0);
        }
        if (!bossDefeated) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(95 + viewX, 90 + viewY, 50, 23);
            drawFontChar(g, 0, 100 + viewX, 95 + viewY, 3, 1, 1);
            drawFontChar(g, 0, 125 + viewX, 95 + viewY, 4, 1, 1);
        }
    }

    public void restartBattle() {
        updateMusic();
        hudImage = loadImage(new StringBuffer().append("l").append(hashA).toString());
        tileImages[2] = loadImage("p");
        // From here on, timer counts frames in updateAfterBattle rather than holding a cursor
        // cell.
        timer = 0;
        setSoftKeys(-1, 1);
    }

    public void updateAfterBattle() {
        timer++;
        if ((keyCode & 0x200) != 0) {
            requestRedraw();
            // This swaps the battle images loaded in restartBattle back to the map images before
            // returning to mode 8.
            hudImage = loadImage(new StringBuffer().append("m").append(hashA).append("").append(hashB).toString());
            tileImages[2] = loadImage("hero2");
            playMusic(-1, currentMidi);
            keyCode = 0;
            keyState = 0;
            mode = 8;
            setSoftKeys(2, 3);
        }
    }

    public void paintHeroMove(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(hudImage, viewX + (240 - hudImage.getWidth()) / 2, viewY + (240 - hudImage.getHeight()), 0);
        int baseX = viewX + (240 - hudImage.getWidth()) / 2 + 14, baseY = viewY + (240 - hudImage.getHeight()) + 9;
        // This scales world coordinates to the small map by a factor of 1/5 and centres a 16x16
        // marker. For example, playerVelocityX 696 gives (696 - 128) / 5 - 8 = 105 pixels right
        // of baseX.
        g.setClip(baseX + (playerVelocityX - 128) / 5 - 8, baseY + (playerVelocityY - 128) / 5 - 8, 16, 16);
        g.drawImage(tileImages[2], baseX + (playerVelocityX - 128) / 5 - 8 - 26, baseY + (playerVelocityY - 128) / 5 - 8, 0);
        for (int i = 0; i < 5; i++) {
            // Entries use a stride of 5. Only a nonzero first field of each entry gets a marker.
            if (itemPositions[i * 5] != 0) {
                g.setClip(baseX + enemyHealth[i * 2], baseY + enemyHealth[i * 2 + 1], 10, 10);
                // timer counts update ticks here, so the markers blink on alternate frames.
                g.drawImage(tileImages[2], baseX + enemyHealth[i * 2] - 26 - (hashA == 5 ? timer % 2 : 2) * 10, baseY + enemyHealth[i * 2 + 1] - 6 - (hashA == 2 ? timer % 2 : 1) * 10, 0);
            }
        }
    }
}
