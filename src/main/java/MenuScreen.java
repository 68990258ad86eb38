/**
 *
 * 引擎模块
 * 游戏菜单
 */
public class MenuScreen implements Screen {
    private GameCanvas game;
    private Menu       scores;

    /**
     * font draws menu items and body text, titleFont the soft key labels and the "Paused" heading,
     * and smallFont is built but not drawn with here.
     */
    public BitmapFont font;
    public BitmapFont titleFont;
    public BitmapFont smallFont;

    /**
     * On the splash scene it counts up until the switch after 20 ticks. On the loading scene it
     * cycles 0 to 9 to blink the prompt.
     */
    private int   tickCount = 0;

    /**
     * Lines for the current scene, rebuilt by processEngineState. The menus show one entry at a
     * time, and the text scenes scroll through all of them.
     */
    private String[] items;
    /**
     * Its meaning depends on the scene: the highlighted item in menus, the first visible row in
     * text scenes, the page (0 or 1) in high scores, and the letter slot in name entry.
     */
    private int   selected;
    /**
     * Key held down, set to -9999 on release. keyDelay counts down from 5 in update, and at 0 the
     * key is replayed through keyPressed, which sets it back to 5. On scenes 7 to 9 a held key
     * therefore repeats every 5 ticks.
     */
    private int   pendingKey;
    private int   keyDelay;

    private int   width   =
            176;
    private int   height  = 69;   //仅用于文本滚动
    /**
     * With width 176 this is (176 - 176) >> 1 = 0, so the menu area starts at the left edge.
     */
    private int   menuX   = (176  - width) >> 1;
    private int   menuY   = 208 - height;
    /**
     * Text rows that fit the scrolling area. It is recomputed per scene from the font's line
     * height plus one pixel of spacing.
     */
    private int   visibleRows;

    private int spare = 0;

    /**
     * Last MenuScreen constructed. The static drawCredits draws through it, so one must have been
     * built before credits are shown.
     */
    private static MenuScreen instance;

    public MenuScreen(GameCanvas game, Menu scores) {
        instance  = this;
        this.game = game;
        this.scores = scores;

        font      = new BitmapFont((short)4, Menu.fontWidthsA, (byte)9, Menu.fontCharsA);
        titleFont = new BitmapFont((short)5, Menu.fontWidthsB, (byte)11, Menu.fontCharsB);
        smallFont = new BitmapFont((short)6, Menu.fontWidthsC, (byte)6, Menu.fontCharsC);
    }

    /**
     * Called by GameCanvas.setScreen right after start, and builds items for the scene index now
     * current. For example, with a line height of 9 the default is 69 / 10 = 6 rows.
     */
    public void processEngineState() {
        menuY    = 208 - height - font.getLineHeight();
        visibleRows = height / (font.getLineHeight() + 1);
        switch (game.getSceneIndex()) {
            case 2:
                SoundManager.playSound(0, true);
                break;

            case 3:
                // Mode 1 is set by "Back To Title", so the title menu then offers "Resume Game"
                // first. Choices are matched by label text, so both lists work with the same key
                // handler.
                if (game.getMode() == 1) {
                    items =new String[] {
                        "Resume Game", "Quest Mode", "Free Mode",
                                "Continue",  "High Score", "Settings",
                                "Instructions", "About"};
                } else {
                    items =new String[] {
                        "Quest Mode", "Free Mode", "Continue",
                        "High Score",
                        "Settings",
                        "Instructions",
                        "About"};
                }
                break;

            // Scene 4 is settings reached from the title and 5 from the pause menu. The sound
            // label reflects the current setting, and the vibration line is shown only as text.
            case 4:
            case 5:
                items    = new String[2];
                items[0] = "Sound";

                if (SoundManager.isSoundOn()) {
                    items[0] += " On";
                }
                else {
                    items[0] += " Off";
                }

                items[1] = "Vibration  N/A";
                break;

            case 6:
                items = new String[] {"Resume Game", "Settings", "Back To Title"};
                break;

            case 7:
                // The names fill items. paintHighScore reads entries 0 to 9 from them and from the
                // scores array.
                visibleRows = 91 / (font.getLineHeight() + 1);
                items = scores.getNames();
                break;

            case 8:
                // Intro and keypad text wrap at 140 pixels. The twist lines wrap at 122 to leave
                // room for the icon column that paintWrappedText draws beside them.
                String[] intro = font.wrapText(
                        ("To free Doki and friends, you need to pick up the " +
                         "assigned food in each stage." +
                         "The row at the bottom tells which type of food that " +
                         "you have obtained at that stage. You need to help the" +
                         " doggies by clicking on the pipes and rotating them to" +
                         " clear the way. If the pipe is gagged, Doki and friends " +
                         "will be locked in this wonderland!\n\n" +
                         "You may encounter immediate twists:").toCharArray(),
                        140);

                String[] twists = font.wrapText(
                        (
                         ": automatic deceleration.\n\n: automatic acceleration.\n\n" +
                         ": automatic U-turn.\n\n: random fate.\n\n" +
                         ": change tile.\n\n: item will be collected.\n\n").toCharArray(),
                        122);

                String[] keypad = font.wrapText(
                        ("\nKeypad:\n2: cursor moves up\n4: cursor moves left\n" +
                         "6: cursor moves right\n8: cursor moves down\n" +
                         "5: rotate the pipe\n0: turbo on/off (acceleration) \n").toCharArray(),
                        140);

                // Groups the twist lines into entries. Each entry runs from its first line up to
                // and including the next line that starts with a space, and its line count goes
                // into lineLengths.
                int i         = 0;
                int entry = 0;

                while (i < twists.length) {
                    lineLengths[entry] = 1;

                    while (twists[i].charAt(0) != ' ') {
                        i++;
                        lineLengths[entry]++;
                    }

                    i++;
                    entry++;
                }

                // Here visibleRows briefly holds the total line count to size items. It is set
                // back to the rows fitting 91 pixels once the three blocks are copied in.
                visibleRows = intro.length + twists.length + keypad.length;
                // iconStart and iconLines mark where the twist entries sit inside items, so
                // paintWrappedText knows which rows carry icons.
                iconStart = intro.length;
                iconLines = twists.length;
                items = new String[visibleRows];
                System.arraycopy(intro, 0, items, 0,            intro.length);
                System.arraycopy(twists, 0, items, intro.length,  twists.length);
                System.arraycopy(keypad, 0, items, intro.length + twists.length, keypad.length);
                visibleRows   = 91 / (font.getLineHeight() + 1);
                break;

            case 9:
                // About text is plain wrapped lines drawn by paintScrollText, in the same 91-pixel
                // area as the instructions.
                visibleRows = 91 / (font.getLineHeight() + 1);
                items =  font.wrapText(
                        ("Example Soft.\nDoki Pipe Wonderland\nV.1.0.0\n\n" +
                         "Program by Example Soft.\n(c) Example Soft 2005.\n" +
                         "All Rights Reserved.\n" +
                         "www.examplesoft.example").toCharArray(),
                        140);
                break;

            case 10:
                // Only the prompt line is kept in items. The chosen letters live in nameLetters.
                items    = new String[] { "Your name: "};
                break;
        }
    }

    /**
     * Runs before processEngineState on each scene switch, so every scene starts on a cleared
     * view.
     */
    public void start() {
        game.getView().clear();
    }

    /**
     * Pausing silences everything. Resuming restarts the looping track 0 except on scenes 5 and 6,
     * the settings and menu reached from the paused game.
     */
    public void pause() {
        SoundManager.stopAll();
    }

    public void resume() {
        if (game.getSceneIndex() != 6 && game.getSceneIndex() != 5) {
            SoundManager.playSound(0, true);
        }
    }

    public void update() {
        switch (game.getSceneIndex()) {
            case 1:
                tickCount++;

                // Leaves on the 21st tick of the splash, since the check is strictly greater than
                // 20.
                if (tickCount > 20) {
                    game.setScreen((byte)2);
                }

                break;

            case 2:
                tickCount++;
                // Wraps to 0 to 9, and paintLoading shows its prompt for values 0 to 6: on for 7
                // ticks out of every 10.
                tickCount %= 10;
                break;

            case 7:
            case 8:
            case 9:

                // repeat the held key every few ticks
                if (pendingKey != -9999 && keyDelay > 0) {
                    keyDelay--;

                    if (keyDelay == 0) {
                        keyPressed(pendingKey);
                    }
                }
        }
    }

    /**
     * Draws according to the scene index. Scenes 0 to 10 each have their own painter, and settings
     * share one for indices 4 and 5.
     */
    public void paint(ImageRenderer g) {
        switch (game.getSceneIndex()) {
            case 0:
                paintEnableSound(g);
                break;

            case 1:
                paintSplash(g);
                break;

            case 2:
                paintLoading(g);
                break;

            case 3:
                paintMenu(g);
                break;

            case 4:
            case 5:
                paintSettings(g);
                break;

            case 6:
                paintPausedMenu(g);
                break;

            case 7:
                paintHighScore(g);
                break;

            case 8:
                paintInstructions(g);
                break;

            case 9:
                paintAbout(g);
                break;

            case 10:
                paintNameEntry(g);
        }
    }

    private void paintEnableSound(ImageRenderer g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);
        // The subtraction binds before the shift, so y is (208 - lineHeight) >> 1. With a line
        // height of 9 that gives 99, centring the text vertically.
        font.drawAligned(g, 88, 208 - font.getLineHeight() >> 1, "ENABLE SOUND?",
                         (byte)1);
        paintSoftKeys(g, "YES", "");
    }

    private void paintSplash(ImageRenderer g) {
        g.setColorRgb(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
        // Centres image 0 on the 176 by 208 screen using the image's own width and height.
        g.drawImage(0, (176  -
                                               g.getWidth(
                                                       0)) >> 1,
                     (208  -
                      g.getHeight(
                              0)) >> 1);
    }

    private void paintLoading(ImageRenderer g) {
        g.drawImage(1, 0, 0);

        if (tickCount <= 6) {
            g.drawImage(13, 55, 198);
        }
    }

    /**
     * Only the current item is drawn, centred under the banner. Left and right cycle through the
     * rest.
     */
    private void paintMenu(ImageRenderer g) {
        g.drawImage(1, 0, 0);
        g.drawImage(14, 22, 103);
        font.drawAligned(g, 88, 103  + 20, items[selected], (byte)1);
        paintSoftKeys(g, "SELECT", "EXIT");
    }

    /**
     * Scene 4 uses the tiled background with a title strip, and scene 5 redraws the paused
     * backdrop. middle is the y of the current item, and the arrows are placed around it.
     */
    private void paintSettings(ImageRenderer g) {
        //绘制背景
        int middle = 0;

        if (game.getSceneIndex() == 4) {
            paintBackground(g);

            g.drawClipped(15,    29, 4, 118, 25, 41 - 200, 0);
            middle = 100;
        }
        else {
            // Draws 18 columns 10 pixels apart, which covers the 176-pixel width, reusing the same
            // strip of image 8.
            for (int i = 0; i < 18; i++) {
                g.drawClipped(8, i * 10, 92,  10, 116, 0, -26);
                g.drawClipped(8, i * 10, 164, 10, 44, 0, -164);
            }

            titleFont.drawAligned(g, 88, 125, "Paused", (byte)1);
            middle = 148;
        }

        font.drawAligned(g, 88, middle, items[selected], (byte)1);

        // An up arrow appears only when an earlier item exists, and a down arrow only when a later
        // one does, matching the non-wrapping keys of handleSettingsKey.
        if (selected != 0) {
            g.drawClipped(7, 82, (middle - 1) - (10), 12, 10, 0, 0);
        }

        if (selected != items.length - 1) {
            g.drawClipped(7, 82, (middle + 1) + font.getLineHeight(), 12, 10, 0, -10);
        }

        paintSoftKeys(g, "SELECT", "CONFIRM");
    }

    private void paintPausedMenu(ImageRenderer g) {
        //绘制背景
        for (int i = 0; i < 18; i++) {
            g.drawClipped(8, i * 10, 92,  10, 116, 0, -26);
            g.drawClipped(8, i * 10, 164, 10, 44, 0, -164);
        }

        titleFont.drawAligned(g, 88, 125, "Paused", (byte)1);
        g.drawImage(14, 22, 131);
        font.drawAligned(g, 88, 151, items[selected], (byte)1);
        paintSoftKeys(g, "SELECT", null);
    }

    /**
     * A page is five entries starting at selected * 5. For example, selected 1 shows entries 5 to
     * 9, numbered 1 to 5, with rows spaced a line height plus 10 pixels apart from y = 77.
     */
    private void paintHighScore(ImageRenderer g) {
        paintBackground(g);
        g.drawClipped(15,     19, 4, 138, 26, 0, -28);

        short[] value = scores.getScores();
        font.drawAligned(g, 88, 62, selected == 0 ? "Quest Mode" : "Free Mode", (byte)1);

        int index = selected * 5;

        for (int i = index; i < index + 5; i++) {
            font.drawString(g,  13, 77 + (i - index) * (font.getLineHeight() + 10), (i - index + 1) + ". ");
            font.drawString(g,  28, 77 + (i - index) * (font.getLineHeight() + 10), items[i]);
            font.drawAligned(g, 149, 77 + (i - index) * (font.getLineHeight() + 10), value[i] + "",
                             (byte)2);
        }

        // There are only two pages, so the up arrow shows on page 1 and the down arrow on page 0.
        if (index > 0) {
            g.drawClipped(7, 162, 73, 12, 10, 0, 0);
        }

        if (index < 1) {
            g.drawClipped(7, 162, 154, 12, 10, 0, -10);
        }

        paintSoftKeys(g, null, "BACK");
    }

    private void paintInstructions(ImageRenderer g) {
        paintBackground(g);
        g.drawClipped(15,     8, 4, 159, 28, 0, 0);
        paintWrappedText(g, 9, 73, 140, 91);
        paintSoftKeys(g, null, "BACK");
    }

    private void paintAbout(ImageRenderer g) {
        paintBackground(g);
        g.drawClipped(15,     49, 7, 77, 24, 17 - 168, -28);
        paintScrollText(g, 9, 73, 140, 91);
        paintSoftKeys(g, null, "BACK");
    }

    /**
     * Five letter positions, each an index into the 26-letter alphabet. All start at 0, the letter
     * A.
     */
    private int[] nameLetters = new int[5];

    private void paintNameEntry(ImageRenderer g) {
        paintBackground(g);
        g.drawClipped(15,      19, 4, 138, 26, 0, -28);

        int lettersPerRow = 10;
        font.drawString(g, 22, 100, items[0]);

        // Centres five letters 10 pixels apart. With menuX 0 and width 176 this is 88 - 20 = 68,
        // so the letters sit at 68, 78, 88, 98 and 108.
        int xLeft = menuX + (width >> 1) - ((4 * lettersPerRow) >> 1);

        for (int i = 0; i < nameLetters.length; i++) {
            font.drawAligned(g, xLeft + lettersPerRow * i, 100  + (font.getLineHeight() + 1), ("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(nameLetters[i])),
                             (byte)1);
        }

        // The cursor sits two rows below the prompt and 6 pixels left of the selected letter's
        // centre.
        g.drawClipped(7, xLeft + selected * lettersPerRow - 6, 100  + 2 * (font.getLineHeight() + 1), 12, 10, 0, 0);
        paintSoftKeys(g, "CONFIRM", null);
    }

    /**
     * Draws up to visibleRows rows starting at row selected. The arrows show when rows remain
     * above or below the window.
     */
    private void paintScrollText(ImageRenderer g, int x, int y, int width, int height) {
        for (int i = selected; i < selected + visibleRows && i < items.length; i++) {
            font.drawString(g, x + 4, y + 4 + (i - selected) * (font.getLineHeight() + 1), items[i]);
        }

        if (selected > 0) {
            g.drawClipped(7, 162, 73, 12, 10, 0, 0);
        }

        // When items has fewer rows than visibleRows, the right side is negative and no down arrow
        // appears.
        if (selected < items.length - visibleRows) {
            g.drawClipped(7, 162, 154, 12, 10, 0, -10);
        }
    }

    /**
     * Walks items from row selected, advancing pos by one line height plus one pixel per row. It
     * stops at the first row that would pass height. Rows inside the twist block are drawn
     * indented, with an icon at their left.
     */
    private void paintWrappedText(ImageRenderer g, int x, int y, int width, int height) {
        int pos = 0;
        boolean flag = true;

        for (int i = selected; flag && i < items.length; ) {
            if (i >= iconStart && i < iconStart + iconLines) {
                // Finds the entry containing row i by summing lineLengths from iconStart. For
                // example, with lengths 2 and 2 and iconStart 10, row 13 lands in entry 1, which
                // starts at row 12.
                int startLine  = i;
                int entry      = 0;
                int entryStart = iconStart;

                while (entry < iconLines && i >= entryStart + lineLengths[entry]) {
                    entryStart += lineLengths[entry];
                    entry++;
                }

                int count  = 0;
                // remain is how many rows of this entry are left from row i. In the example it is
                // 12 + 2 - 13 = 1.
                int remain = entryStart + lineLengths[entry] - i;
                int startPos = pos;

                do {
                    if (pos + (font.getLineHeight() + 1) > height) {
                        // Clearing flag also ends the outer loop, so a page that fills up
                        // mid-entry draws nothing further.
                        flag = false;
                        break;
                    }

                    // x + 4 + 18 + 2 shifts the text 20 pixels right of plain lines to make room
                    // for the icon.
                    font.drawString(g, x + 4 + (40  - 22) + 2, y + 4 + pos, items[i]);
                    i++;
                    count++;
                    pos += (font.getLineHeight() + 1);
                }
                while (flag && i < items.length && count < remain);

                // startPos equals pos only when no row of the entry fit, and then no icon is
                // drawn.
                if (startPos != pos) {
                    if (entry < 4) {
                        // shift is zero when the entry starts on screen, and negative when its
                        // first rows are scrolled above the top. The icon then moves up by those
                        // rows. In the example it is -(lineHeight + 1).
                        int shift = (entryStart - startLine) * (font.getLineHeight() + 1);
                        g.drawClipped(
                                16, x + 2, y + 4 + startPos,
                                20,     Math.min(19, count * (font.getLineHeight() + 1)),
                                entry * -20, shift);
                    }
                    else if (entry == 4) {
                        int shift = (entryStart - startLine) * (font.getLineHeight() + 1);
                        g.drawClipped(
                                16, x + 2, y + 4 + startPos,
                                20,     Math.min(19, count * (font.getLineHeight() + 1)),
                                -100, shift);
                    }
                    else if (entry == 5) {
                        // The sixth entry takes its icon from image 25, at 18 pixels rather than
                        // the 20 used from image 16.
                        int shift = (entryStart - startLine) * (font.getLineHeight() + 1);

                        g.drawClipped(
                                25, x + 2, y + 4 + startPos, 18,  Math.min(18, count * (font.getLineHeight() + 1)), -18,
                                shift);
                    }
                }
            }
            else {
                if (pos + (font.getLineHeight() + 1) > height) {
                    break;
                }

                font.drawString(g, x + 4, y + 4 + pos, items[i]);
                pos += font.getLineHeight() + 1;
                i++;
            }
        }

        // The arrows follow the same rule as paintScrollText, using the visibleRows set in
        // processEngineState.
        if (selected > 0) { //如果能上滚
            g.drawClipped(7, 162, 73, 12, 10, 0, 0);
        }

        if (selected < items.length - visibleRows) {
            g.drawClipped(7, 162, 154, 12, 10, 0, -10);
        }
    }

    /**
     * The left label is left-aligned at x 1 and the right one right-aligned at width - 1, both one
     * pixel above the bottom line. A null label is skipped.
     */
    private void paintSoftKeys(ImageRenderer g, String softKey1, String softKey2) {
        if (softKey1 != null) {
            titleFont.drawAligned(g, 1, 208 - font.getLineHeight() - 1, softKey1, (byte)0);
        }

        if (softKey2 != null) {
            titleFont.drawAligned(g, width - 1, 208 - font.getLineHeight() - 1, softKey2, (byte)2);
        }
    }

    public void keyReleased(int keyCode) {
        // -9999 marks that no key is held, which stops the repeat in update.
        pendingKey = -9999;
    }

    /**
     * Records the key and restarts the repeat delay before dispatching. Any key on the loading
     * scene goes to the title menu, and the splash scene ignores keys.
     */
    public void keyPressed(int keyCode) {
        pendingKey = keyCode;
        keyDelay   = 5;

        switch (game.getSceneIndex()) {
            case 0:
                handleEnableSoundKey(keyCode);
                break;

            case 2:
                game.setScreen((byte)3);
                break;

            case 3:
                handleMenuKey(keyCode);
                break;

            case 4:
            case 5:
                handleSettingsKey(keyCode);
                break;

            case 6:
                handlePausedMenuKey(keyCode);
                break;

            case 7:
                handleScoreKey(keyCode);
                break;

            case 8:
            case 9:
                handleInstructionsKey(keyCode);
                break;

            case 10:
                handleNameKey(keyCode);
        }
    }

    /**
     * -6 is the key under the "YES" label and turns sound on; -7 turns it off. Both continue to
     * the splash, and other keys are ignored.
     */
    private void handleEnableSoundKey(int keyCode) {
        switch (keyCode) {
            case -7:
                SoundManager.setSoundOn(false);
                game.setScreen((byte)1);
                break;

            case -6:
                SoundManager.setSoundOn(true);
                game.setScreen((byte)1);
                break;

            default:
        }
    }

    /**
     * -3 or 4 and -4 or 6 step through items with wraparound. -6, -5 or 5 picks the shown item,
     * and -7 stops the game.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -3:
            case 52:

                if (selected > 0) {
                    selected--;
                }
                else {
                    selected = items.length - 1;
                }

                break;

            case -6:
            case -5:
            case 53:

                String item = items[selected];

                if (item.equals("Resume Game")) {
                    // Mode 2 lets setScreen reuse the cached game scene instead of building a new
                    // one.
                    game.setMode((byte)2);
                    SoundManager.stopAll();
                    game.setScreen((byte)11);
                }
                else if (item.equals("Quest Mode")) {
                    // Mode 0 makes setScreen drop the menu scene and build a fresh GameLogic. The
                    // static variant chooses between quest (0) and free play (2).
                    GameLogic.variant = 0;
                    game.setMode((byte)0);
                    SoundManager.stopAll();
                    game.setScreen((byte)11);
                }
                else if (item.equals("Continue")) {
                    SoundManager.stopAll();
                    game.setMode((byte)3);
                    game.setScreen((byte)11);
                }
                else if (item.equals("Free Mode")) {
                    GameLogic.variant = 2;
                    game.setMode((byte)0);
                    SoundManager.stopAll();
                    game.setScreen((byte)11);
                }
                else if (item.equals("High Score")) {
                    game.setScreen((byte)7);
                }
                else if (item.equals("Settings")) {
                    game.setScreen((byte)4);
                }
                else if (item.equals("Instructions")) {
                    game.setScreen((byte)8);
                }
                else if (item.equals("About")) {
                    game.setScreen((byte)9);
                }

                break;

            case -4:
            case 54:

                if (selected < items.length - 1) {
                    selected++;
                }
                else {
                    selected = 0;
                }

                break;

            case -7:
                game.stop();
                break;


            default:
            ;
        }
    }

    /**
     * Selecting only flips the sound label. The SoundManager setting is changed on -7 by comparing
     * the label with the current state, and then the screen returns to where settings were
     * entered.
     */
    private void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53:

                if (selected == 0) {
                    if (items[0].endsWith(" Off")) {
                        items[0] = "Sound On";
                    }
                    else {
                        items[0] = "Sound Off";
                    }
                }
                else if (selected == 1) {
                }

                break;

            case -1:
            case 50:

                if (selected > 0) {
                    selected--;
                }

                break;

            case -2:
            case 56:

                if (selected < items.length - 1) {
                    selected++;
                }

                break;

            case -7:

                boolean old = SoundManager.isSoundOn();

                if (!old && items[0].endsWith(" On")) {
                    SoundManager.setSoundOn(true);
                }
                else if (old && items[0].endsWith(" Off")) {
                    SoundManager.setSoundOn(false);
                }

                switch (game.getSceneIndex()) {
                    case 4:

                        // Turning sound on from the title settings starts the title track at once.
                        // SoundManager.setSoundOn only stops the current clip when turned off.
                        if (!old && items[0].endsWith(" On")) {
                            SoundManager.playSound(0, true);
                        }

                        game.setScreen((byte)3);
                        return;

                    case 5:
                        game.setScreen((byte)6);
                        return;

                    default:
                        break;
                }
        }
    }

    private void handlePausedMenuKey(int keyCode) {
        switch (keyCode) {
            case -3:
            case 52:

                if (selected > 0) {
                    selected--;
                }
                else {
                    selected = items.length - 1;
                }

                break;

            case -6:
            case -5:
            case 53:

                String item = items[selected];

                if (item.equals("Resume Game")) {
                    // As on the title menu, mode 2 makes setScreen reuse the cached game scene.
                    game.setMode((byte)2);
                    SoundManager.stopAll();
                    game.setScreen((byte)11);
                }
                else if (item.equals("Settings")) {
                    game.setScreen((byte)5);
                }
                else if (item.equals("Back To Title")) {
                    // Mode 1 makes setScreen keep the scene being left, and makes the title menu
                    // offer "Resume Game".
                    game.setMode((byte)1);
                    SoundManager.playSound(0, true);
                    game.setScreen((byte)3);
                }

                break;

            case -4:
            case 54:

                if (selected < items.length - 1) {
                    selected++;
                }
                else {
                    selected = 0;
                }

                break;
        }
    }

    private void handleScoreKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:

                // Only pages 0 and 1 exist, so selected stays within them.
                if (selected < 1) {
                    selected++;
                }

                break;

            case -7:
                game.setScreen((byte)3);
                break;

            case -1:
            case 50:

                if (selected > 0) {
                    selected--;
                }

                break;

            default:
        }
    }

    private void handleInstructionsKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:

                // Scrolling stops once the last row is at the bottom of the window. items.length -
                // visibleRows is the largest first row.
                if (selected < items.length - visibleRows) {
                    selected++;
                }

                break;

            case -7:
                game.setScreen((byte)3);
                break;

            case -1:
            case 50:

                if (selected > 0) {
                    selected--;
                }

                break;

            default:
        }
    }

    private void handleNameKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case 56:
                // Down steps to the next letter and wraps from Z to A. Up adds 25 modulo 26, so A
                // (0) becomes Z (25).
                nameLetters[selected] = (nameLetters[selected] + 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
                break;

            case -6:
            case -5:
            case 53:

                String name = "";

                // Joins the five chosen letters into the name, which always has five characters.
                for (int i = 0; i < nameLetters.length; i++) {
                    name += "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(nameLetters[i]);
                }

                scores.saveName(name);
                SoundManager.stopAll();
                SoundManager.playSound(0, true);
                game.setScreen((byte)7);
                break;

            case -1:
            case 50:
                nameLetters[selected] = (nameLetters[selected] + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() - 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
                break;

            case -4:
            case 54:

                // Left and right move between the five slots without wrapping.
                if (selected < nameLetters.length - 1) {
                    selected++;
                }

                break;

            case -3:
            case 52:

                if (selected > 0) {
                    selected--;
                }

                break;
        }
    }

    /**
     * Tiles image 8 across 18 columns, then resets the clip to the full 176 by 208 screen for the
     * painting that follows.
     */
    private void paintBackground(ImageRenderer g) {
        for (int i = 0; i < 18; i++) {
            g.drawImage(8, i * 10, 0);
        }

        g.setClipRect(0, 0, 176, 208);
    }

    private int iconStart = 0;
    private int iconLines = 0;
    /**
     * Filled in processEngineState for the instructions scene. There is room for six entries.
     */
    private int[] lineLengths = new int[6]; //the line count of each icon entry in the instructions

    /**
     * Credits text scrolls up one pixel every 4 time units through a 40-pixel window at y 66. rows
     * rounds 40 / lineHeight up. For example, with lineHeight 10 and time 100, the scroll is 25
     * pixels, rows 2 to 5 are drawn, and each is lifted 5 pixels.
     */
    public static void drawCredits(ImageRenderer g, int time, String[] text,
                                   int[][] thresholds, int[][] offsets) {
        instance.paintBackground(g);
        g.resetClip();
        g.drawImage(32, 26,9);

        int lineHeight = instance.font.getLineHeight() + 1;
        int baseRow = (time / 4) / lineHeight;
        int rows = (40 % lineHeight == 0) ? 40/lineHeight : 40/lineHeight + 1;

        for (int i = baseRow; i < baseRow + rows && i < text.length; i++) {
            instance.font.drawString(g, (176 - 146) >> 1, 66 + ((i - baseRow) * lineHeight) - ((time / 4) % lineHeight), text[i]);
        }

        g.resetClip();
        g.drawImage(33, 74 ,130);

        // thresholds[0] holds cutoffs read in order, and its last value is the cycle length. The
        // first cutoff above time modulo that length picks the frame in offsets[0]. For example,
        // with {5, 10, 20} and time 27, 7 picks index 1.
        for (int i = 0; i < thresholds[0].length; i++) {
            if ((time % thresholds[0][thresholds[0].length - 1]) < thresholds[0][i]) {
                g.drawClipped(2, 27, 110, 61, 73, offsets[0][i] * -61, 0);
                break;
            }
        }

        instance.paintSoftKeys(g, "NEXT", null);
    }
}
