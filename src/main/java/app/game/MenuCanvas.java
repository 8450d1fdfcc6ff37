/*
 * Draws the in-game menu and the exit prompt over the emulator screen and routes key presses while
 * it is shown. A left soft key (or 1) pauses on a frame boundary and opens a menu bar of save,
 * load, keypad and about. A right soft key (or 3) opens a yes/no exit prompt. menuState packs the
 * whole selection into nibbles, and the directional and confirm keys update those nibbles and
 * redraw only the affected area. Saved-slot times are fetched from the emulator on demand and
 * cached in slotTimes until the menu is opened again. bottomY, the baseline of the menu bar, is
 * set only by the delayed splash task, so drawing code relies on showSplash having run.
 */
package app.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import mfc.platform.midp20.JuicenesMIDlet;

public class MenuCanvas extends GameCanvas {
    // 版本号
    private static final int[] versionParts = {0x02, 0x01, 0x00, 0x00};

    public Emulator emulator;
    public Graphics graphics;

    public int width;
    public int height;

    public boolean inMenu;

    // 菜单状态：0=退出确认选中“是”，1=选中“否”，0xF0=菜单项索引，0xF00=存档槽位，0xF000=读档槽位
    private int menuState;

    private String[] slotTimes;

    private static final String[] menuItems = {"存档", "读档", "键盘", "关于"};
    private static final String[] aboutLines = {
        "MFC", "版本：" + versionParts[0] + "." + versionParts[1] + "." + versionParts[2] + "." + versionParts[3],
        "更多游戏下载请到",
        "www.game-downloads.example",
        "MFC 让你在JAVA手机上",
        "享受专业级的FC游戏！",
    };

    private int bottomY;

    public MenuCanvas() {
        super(false);
        setFullScreenMode(true);
        this.graphics = getGraphics();
        this.slotTimes = new String[3];
        this.inMenu = false;
        this.width = getWidth();
        this.height = getHeight();
    }

    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    public void keyPressed(int keyCode) {
        // While inMenu is true, every key goes to menu handling, and the emulator is not resumed
        // until a path clears inMenu.
        if (inMenu) {
            handleMenuKey(keyCode);
        } else {
            handleMainKey(keyCode);
        }
    }

    public final void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM4:
            case -3:
                // 向左移动菜单光标
                if (menuState == 1) {
                    menuState = 0;
                    drawExitConfirm();
                    flushGraphics();
                } else if ((menuState & 0xF0) > 0x10) {
                    menuState = menuState & 0xFF;
                    menuState = menuState - 0x10;
                    drawHint();
                    drawMenuBar();
                    flushGraphics();
                }
                break;

            case KEY_NUM6:
            case -4:
                // 向右移动菜单光标
                if (menuState == 0) {
                    menuState = 1;
                    drawExitConfirm();
                    flushGraphics();
                } else if (menuState > 1 && (menuState & 0xF0) < 0x40) {
                    menuState = menuState & 0xFF;
                    menuState = menuState + 0x10;
                    drawHint();
                    drawMenuBar();
                    flushGraphics();
                }
                break;

            case KEY_NUM8:
            case -2: {
                // 向下移动存档选择
                int row = (menuState & 0xF00) >>> 8;
                if (row > 0 && row < 3) {
                    drawSaveSlots(row);
                    menuState += 0x100;
                    flushGraphics();
                    return;
                }

                int col = (menuState & 0xF000) >>> 12;
                if (col > 0 && col < 3) {
                    drawSaveSlots(col);
                    menuState += 0x1000;
                    flushGraphics();
                }
                break;
            }

            case KEY_NUM2:
            case -1: {
                // 向上移动存档选择
                int row = (menuState & 0xF00) >>> 8;
                // Mirrors the down case: nibble 2 draws row 0 and becomes 1. Nibble 1 is the top,
                // so it does not move.
                if (row > 1) {
                    drawSaveSlots(row - 2);
                    menuState -= 0x100;
                    flushGraphics();
                    return;
                }

                int col = (menuState & 0xF000) >>> 12;
                if (col > 1) {
                    drawSaveSlots(col - 2);
                    menuState -= 0x1000;
                    flushGraphics();
                }
                break;
            }

            case KEY_NUM5:
            case -5: {
                // 确认按钮
                if (menuState == 0) {
                    exitGame();
                } else if (menuState == 1) {
                    inMenu = false;
                    Emulator.resume();
                } else {
                    // Index 1 is save, 2 is load, 3 is keypad and 4 is about, matching the order
                    // of menuItems.
                    int menuIndex = (menuState & 0xF0) >>> 4;

                    if (menuIndex == 1) {
                        // 存档功能
                        int slot = (menuState & 0xF00) >>> 8;
                        // The first confirm only opens the slot list with the top slot selected.
                        // Later confirms save to slot-1, and the row is redrawn only when
                        // saveState reports a positive result.
                        if (slot == 0) {
                            // 显示存档槽位
                            menuState = menuState | 0x100;
                            drawSaveSlots(0);
                        } else {
                            // 保存到指定槽位
                            if (EmulatorFactory.getEmulator().saveState(Emulator.getRomName(), slot - 1) > 0) {
                                refreshSlot(Emulator.getRomName(), slot - 1);
                            }
                        }
                    } else if (menuIndex == 2) {
                        // 读档功能
                        int readSlot = (menuState & 0xF000) >>> 12;
                        if (readSlot != 0) {
                            // An empty cache entry means no save time was found for that slot.
                            // Breaking here also skips flushGraphics, because nothing was redrawn.
                            if (slotTimes[readSlot - 1] != "") {
                                inMenu = false;
                                EmulatorFactory.getEmulator().loadState(Emulator.getRomName(), readSlot - 1);
                                Emulator.resume();
                                return;
                            }
                            // 空槽位按确定键不做处理
                            break;
                        } else {
                            menuState = menuState | 0x1000;
                            drawSaveSlots(0);
                        }
                    } else if (menuIndex == 3) {
                        drawKeypad();
                    } else if (menuIndex == 4) {
                        drawAbout();
                    }

                    flushGraphics();
                }
                // Returning rather than breaking keeps every confirm path out of the later cases.
                return;
            }

            case KEY_NUM1:
            case -6:
                // 左软键或1键：返回游戏
                inMenu = false;
                Emulator.resume();
                break;

            case KEY_NUM3:
            case -7:
                // 右软键或3键：返回游戏
                inMenu = false;
                Emulator.resume();
                break;
        }
    }

    public final void handleMainKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM3:
            case -7:
                // 右软键或3键 - 显示退出确认
                EmulatorFactory.getEmulator().waitForFrame();
                menuState = 1;  // 默认选中“否”
                drawHint();
                drawExitConfirm();
                flushGraphics();
                inMenu = true;
                break;

            case KEY_NUM1:
            case -6:
                // 左软键或1键 - 显示主菜单
                EmulatorFactory.getEmulator().waitForFrame();
                menuState = 0x30;  // 默认选中“键盘”
                // Resetting the cache forces drawSaveSlots to query the save times again, so slots
                // saved since the last opening show up.
                slotTimes[0] = "";
                slotTimes[1] = "";
                slotTimes[2] = "";
                drawHint();
                drawMenuBar();
                flushGraphics();
                inMenu = true;
                return;
        }
    }

    private void drawHint() {
        // 绘制白色背景
        graphics.setColor(0xFFFFFF);
        // Only the area above the menu bar baseline is cleared.
        graphics.fillRect(0, 0, getWidth(), bottomY);

        // 绘制顶部图片
        Sprites.drawImage(graphics, 3, (getWidth() - 177) >> 1, 40, 0);

        // 绘制提示文字
        graphics.setColor(0x999999);
        // Anchor 33 is BOTTOM|HCENTER, which places the hint centred, 35 pixels above the baseline
        // and just above the 25-pixel bar drawn next.
        graphics.drawString("请用方向和确定键操作", getWidth() / 2, bottomY - 35, 33);

        // 绘制背景色条
        graphics.setColor(0x550000);
        graphics.fillRect(0, bottomY - 25, getWidth(), 25);
    }

    private void drawAbout() {
        // 绘制白色背景
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), bottomY - 25);

        graphics.setColor(0);
        // Divides the area above the bar evenly among the six lines. For example, a bottomY of 168
        // gives 143/6 = 23 pixels per line.
        int lineHeight = (bottomY - 25) / aboutLines.length;
        for (int i = 0; i < aboutLines.length; i++) {
            graphics.drawString(aboutLines[i], 5, 5 + i * lineHeight, 0);
        }
    }

    private void drawKeypad() {
        // 绘制白色背景
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), bottomY - 25);

        Sprites.drawImage(graphics, 2, 0, (bottomY - 25) >> 1, 6);
    }

    private void drawMenuBar() {
        int menuIndex = (menuState & 0xF0) >>> 4;
        int yPos = 0;
        // Narrow screens under 200 pixels get 30-pixel spacing, so the four items fit. For
        // example, the last item starts at 5+3*30 = 95.
        int spacing = getWidth() < 200 ? 30 : 40;

        for (int i = 0; i < menuItems.length; i++) {
            // Menu indexes are 1-based, so item i is highlighted when the index equals i+1.
            graphics.setColor(menuIndex == (i + 1) ? 0xFFFFFF : 0x7F7F7F);
            graphics.drawString(menuItems[i], 5 + i * spacing, bottomY, 0x24);
        }
    }

    private void drawExitConfirm() {
        if (menuState == 0) {
            graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(0x7F7F7F);
        }
        // The anchors 0x24, 0x21 and 0x28 are BOTTOM combined with LEFT, HCENTER and RIGHT, which
        // sit yes, the question and no on the bar's baseline.
        graphics.drawString("是", 5, bottomY, 0x24);

        graphics.setColor(0x7F7F7F);
        graphics.drawString("退出游戏？", getWidth() / 2, bottomY, 0x21);

        if (menuState == 1) {
            graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(0x7F7F7F);
        }
        graphics.drawString("否", getWidth() - 5, bottomY, 0x28);
    }

    public void showSplash() {
        flushGraphics();

        // A one-shot timer draws the splash image after 400 ms and then cancels itself. It is also
        // the only place bottomY gets its value: 224 on screens at least 300 pixels tall,
        // otherwise 168.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                bottomY = getHeight() >= 300 ? 224 : 168;
                int yOffset = getHeight() - 96;
                Sprites.drawImage(graphics, 4, 0, yOffset, 0);
                flushGraphics();
                timer.cancel();
            }
        }, 400);
    }

    private void drawSaveSlots(int row) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), bottomY - 25);

        // 绘制选中项背景
        graphics.setColor(0x550000);
        // Each row is 32 pixels apart, and the 30-pixel highlight sits behind the selected row's
        // text.
        graphics.fillRect(5, 5 + row * 32, getWidth() - 10, 30);

        for (int i = 0; i < 3; i++) {
            graphics.setColor(i == row ? 0xFFFFFF : 0x999999);

            // Only empty cache entries are looked up, so each slot is queried at most once per
            // menu opening unless it is still empty.
            if (slotTimes[i] == "") {
                slotTimes[i] = formatSlotTime(i);
            }

            if (slotTimes[i] == "") {
                graphics.drawString("纪录 " + (i + 1) + " (无)", 10, 4 + i * 32, 0);
            } else {
                graphics.drawString(slotTimes[i], 10, 4 + i * 32, 0);
            }
        }
    }

    public final String formatSlotTime(int slot) {
        int seconds = EmulatorFactory.getEmulator().getSaveTime(Emulator.getRomName(), slot);
        if (seconds < 0) {
            return "";
        }
        // Times are not zero-padded. For example, 3725 seconds formats as "1:2:5". A negative
        // value means no save and yields the empty string used as the empty marker.
        return "" + (seconds / 3600) + ":" + ((seconds / 60) % 60) + ":" + (seconds % 60);
    }

    public void refreshSlot(String romName, int slot) {
        // The time is re-read before redrawing so the new save shows at once, with that slot
        // highlighted.
        slotTimes[slot] = formatSlotTime(slot);
        drawSaveSlots(slot);
    }

    public void exitGame() {
        JuicenesMIDlet.destroy();
    }
}
