/**
 * Actual game logic
 */
public class GameLogic implements Screen {

	private GameCanvas game;
	private Menu scores;

	public static byte variant = 0; //selects between the two game modes

	private BitmapFont scoreFont, timerFont, hintFont;
	public int tick;
	public int frame;
	public int blinkTick; //drives the blinking of the cell selector
	private Progress progress;
	private GameBoard engine;
	private short state;

	public static int[][] palettes = new int[][]{
		{0x99cc, 0x33ccff, 0x99ffff},
		{0x646b2a, 0xa7b33c, 0xd3d942},
		{0xcc9900, 0xffcc00, 0xffff66},
		{0xdf437b, 0xe86d9c, 0xfcbcd3},
		{0x2cd4b8, 0x5fe5cf, 0xc4fffb}
	};
	public int[][] offsets = new int[][]{
		{0,1,2,3,1},
		{0,1,2}
	};
	public int[][] thresholds = new int[][]{
		{6,10,14,20,25},
		{6,13,20}
	};
	private String[] endingText; //for the credits
	public int endingDuration;
	private boolean startPressed;
	
	/**
	 * Creates the fonts, the game board and the progress info
	 * @param game The underlying application
	 * @param scores The high-score table
	 */
	public GameLogic(GameCanvas game, Menu scores) {
		this.game = game;
		this.scores = scores;
		scoreFont = new BitmapFont((short)4, Menu.fontWidthsA, (byte)9, Menu.fontCharsA);
		timerFont = new BitmapFont((short)5, Menu.fontWidthsB, (byte)11, Menu.fontCharsB);
		hintFont = new BitmapFont((short)6, Menu.fontWidthsC, (byte)6, Menu.fontCharsC);
		
		//init game engine and board
		engine = new GameBoard();
		//init progress info
		progress = new Progress();
	}
	
	public void processEngineState(){
		switch(game.getMode()){
			case 0:
				Progress.lives = -1;
				state = 1;
				frame = 0;
				tick = 0;
				break;
			case 2: game.setMode((byte)0);
				progress.playRunTune();
				break;
			case 3:
				state = 1;
				
				if(Progress.lives > -1)
					Progress.lives--;
				frame = 0;
				tick = 0;
				break;
		}
	}

	/**
	 * Starts the game
	 */
	public void start() {		
	}

	/**
	 * Pauses the game and sound
	 */
	public void pause() {
		SoundManager.stopAll();
		game.setMode((byte)1); //pause
		game.setScreen((byte)6);		
	}

	/**
	 * Manage resuming state
	 */
	public void resume() {
	}

	/**
	 * Advances the game state by one frame
	 */
	public void update() {
		// State runs 1 init level, 2 title, 3 countdown, 4 play, 5 level done, 6 credits, 7 game
		// over; every transition resets tick so each state counts its own frames.
		switch (state) {
			case 1:
				//init level
				progress.prepareLevel();
				engine.initLevel(progress.getLevelData());
				engine.generateBoard(progress.getLevel(), progress.getStage(), progress.getDirection());
				engine.allocateUnits(); //allocate for units
				engine.resetUnits();
				engine.resetFirstUnit();
				engine.allocateItems();
				engine.resetItems();
				// In variant 0 the target equals the number of pieces shown on the title screen;
				// the other variant always uses 10.
				progress.targetCount = (byte)(variant == 0 ? engine.foodCount : 10);
				tick++;
				// tick was just incremented from 0, so this always holds and state 1 lasts exactly
				// one frame.
				if(tick >= 1){
					frame = 0;
					tick = 0;
					state = 2;
				}
				break;
			case 2:
				tick++;
				if(tick >= 20){
					frame = 0;
					tick = 0;
					state = 3;
				}
				break;
			case 3:
				//wait for player to start
				if(tick++ >= 99){
					frame = 0;
					tick = 0;
					startPressed = false; //reset the start key flag
					state = 4;
				}
				break;
			case 4:
				//gameplay is here
				engine.updateUnits();
				engine.updateFirstUnit(progress.getLevel(), progress.getCollected());
				//update gotten items
				engine.updateItems(progress.getX() / 24, progress.getY() / 24);
				// Fast mode runs twice as many movement substeps per frame; the loop stops early
				// once state leaves 4.
				int n = (progress.isFast() ? 8 : 4);
				for(int v = 0; v < n && state == 4; v++){
					progress.advance();
					// Only every interval-th substep moves the player; the rest just count up
					// tick.
					if (tick != progress.interval) {
						if (engine.getPathSteps() > 1) {
							if (SoundManager.getCurrentSound() != 4 && SoundManager.getCurrentSound() != 5) {
								progress.playRunTune();
							}
						} else {
							tick++;
							continue;
						}
						tick++;
						continue;
					}
					// The refresh runs at most once per frame, on the first substep, and is
					// skipped when interval is 0 to avoid a modulo by zero.
					if (v == 0 && progress.interval != 0 && tick % progress.interval == 0) {
						progress.refresh();
					}
					progress.move();
					if (progress.isStuck() || progress.collides(engine)) {
						SoundManager.playSound(3,false); //game over jingle
						state = 7;
						tick = 0;
						
						// Return rather than break so the flip and animation timers below stop on
						// the game over frame.
						return;
					}
					progress.collect(engine);
					if (progress.isTimeUp()) {
						SoundManager.playSound(3,false); //game over jingle
						state = 7;
						tick = 0;
						return;
					}
					progress.applyMove(engine);
					tick = 0;

					if (progress.isGameComplete()) {
						endingText = scoreFont.wrapText("\n\n\n\nDoki: Incredible!\nWe are freed from this wonderland.\nWe enjoyed the food!\nBye Bye!\n".toUpperCase().toCharArray(), 146);
						// Credits scroll for four frames per pixel over every wrapped line plus
						// one extra line, each line being the font height plus one pixel of gap.
						endingDuration = (endingText.length * (scoreFont.getLineHeight()+1) + (scoreFont.getLineHeight() + 1)) * 4;
						//change music
						SoundManager.playSound(2, true);
						state = 6;
						tick = 0;
					} else {
						if(progress.isLevelComplete()){
							if(GameLogic.variant == 0){
								//the last stage of a level gives a bonus scaled by the level
								if(progress.getStage() == 4){
									// Stage index 4 is the last of five stages; on level 2 that
									// bonus is 300 instead of 50.
									progress.addScore((progress.getLevel() + 1) * 100);
								} else {
									progress.addScore(50);
								}
								SoundManager.playSound(1, false);
								//step to show animations and texts
								state = 5;
							} else {
								//raise the limits and keep playing
								engine.blockLimit = Math.min(engine.blockLimit + 1, 5);
								engine.unitCount = Math.min(engine.unitCount + 1, 8);
								engine.resetUnit(engine.unitCount - 1); //refresh new one
								engine.maxBonus += 2;
								engine.slotCount = Math.min(engine.slotCount + 1, 8);
								engine.resetItem(engine.slotCount - 1);
								progress.penalty =  (byte)Math.max(progress.penalty - 1, 0);
								progress.penaltyTimer = 0;
								System.gc();
							}
							tick = 0;
							// Breaks the substep loop only; the timers below still run this frame.
							break;
						}
					}
				}
				//flip 1 on flip 2 off
				if(flipTimer-- < 0){
					flip = flip == 0 ? (byte)1 : 0;
					flipTimer = progress.isFast() ? (byte)1 : (byte)2;
				}
				// animTimer cycles 11 down to -1, which drives the three-frame speed indicator as
				// 2 - animTimer / 4.
				if(animTimer-- < 0){
					animTimer = 11;
				}
				break;
			case 5:
				if(++tick >= 30){
					tick = 0;
					state = 1;
					SoundManager.stopSound(1);
				}
				break;
			case 6:
				if(++tick >= endingDuration){
					tick = 0;
					endingText = null;
					Progress.lives = -1;
					game.getView().clear();
					System.gc();
					SoundManager.stopSound(2);
					state = 1;
					endGame(progress.getScore());
				}
				break;
			case 7:
				if(++tick >= 30){
					tick = 0;
					game.getView().clear();
					endingText = null;
					SoundManager.stopSound(3);
					System.gc();
					state = 1;
					endGame(progress.getScore());
				}
				break;
		}
	}
	
	private void endGame(int score){
		scores.submitScore(score);
		if(scores.isNewHighScore()){
			game.setScreen((byte)10);
		} else {
			showTitle();
		}
	}
	
	private void showTitle(){
		SoundManager.playSound(0, true);
		game.setScreen((byte)3);
	}
	
	/**
	 * Paints the game scene objects
	 * @param g The graphics
	 */
	public void paint(ImageRenderer g) {
		switch(state){
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			drawLevelFrame(g, progress);
			drawHud(g, progress);
			drawTiles(g);
			// The player sprite is hidden on the game over screen.
			if(state != 7)
				engine.drawPath(g, progress.getX(), progress.getY(), progress.getDirection(), progress.getLevel());
			drawMarkers(g);
			drawUnits(g);
			drawItems(g);
			drawHint(g);
			drawVisibleCells(g);
			drawSelector(g, engine.getCursorRow(), engine.getCursorCol());
			if(GameLogic.variant == 0){
				progress.drawStatus(g);
			}
			// Drawing helpers leave their own clip behind, so the full screen clip is restored
			// before the banners.
			g.setClipRect(0, 0, 176, 208); //for everything else
			
			if(state == 7){
				drawStripes(g, 2);
				drawBand(g, 0, 35, 83, 4);
				//game over
				g.drawClipped(30, 7, 84, 106, 46, -106, 0);
				for(int m = 0; m < thresholds[1].length; m++){
					// Frames cycle with the last threshold as period; with {6,13,20} the game over
					// animation shows frames 0,1,2 for ticks 0-5, 6-12 and 13-19.
					if(tick % thresholds[1][thresholds[1].length - 1] < thresholds[1][m]){
						g.drawClipped(3, 111,73, 61, 69, -61 * offsets[1][m], 0);
						break;
					}
				}
			}
			
			if(state == 5){
				drawStripes(g, 1);
				drawBand(g, 0, 35, 83, 3);
				//level finished
				g.drawClipped(30, 10, 85, 106, 48, 0, 0);
				for(int m = 0; m < thresholds[0].length; m++){
					if(tick % thresholds[0][thresholds[0].length - 1] < thresholds[0][m]){
						g.drawClipped(2, 102, 66, 61, 73, -61 * offsets[0][m], 0);
						break;
					}
				}
			}
			if(state == 2){
				drawTitle(g);
			}
			if(state == 3 && tick % 10 < 5){
				timerFont.drawAligned(g, 88, 114, "Press 0 to start", (byte)1);
			}
			break;
		case 6:
			// The credits are redrawn only every fourth frame, matching the four-frame step used
			// for endingDuration.
			if(tick % 4 == 0)
				drawCredits(g);
			break;
		}
	}

	/**
	 * Handles keypresses
	 * @param keyCode The code identifying the key pressed
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
		// The right soft key pauses from any state except the credits.
		case -7:
			if(state == 6){
				break;
			}
			SoundManager.stopAll();
			game.setMode((byte)1); //pause
			game.setScreen((byte)6);
			break;
		case -6:
			// In the credits the left soft key does the same cleanup as the credits end, which is
			// why it resets state to 1.
			if(state == 6){
				//skip the credits
				tick = 0;
				endingText = null;
				Progress.lives = -1;
				game.getView().clear();
				System.gc();
				state = 1;
				endGame(progress.getScore());
				break;
			}
			SoundManager.stopAll();
			game.setMode((byte)1); //pause
			// The left soft key sets the pause mode but leaves without the pause screen, going
			// back to the game screen.
			showTitle(); //try again, keep level and score
			break;
		default:
			break;
		}
		// A soft key press falls through to this switch too, so in state 2 it also skips the
		// intro.
		switch(state){
		case 2:
			//skip the intro
			frame = 0;
			tick = 0;
			state = 3;
			break;
		case 3:
		case 4:
			switch(keyCode){
			case -4:
			case 54:
				engine.moveCursor(3);
				break;
			case -5:
			case 53:
				engine.rotateTile(progress);
				break;
			case -3:
			case 52:
				engine.moveCursor(1);
				break;
				case -1:
				case 50:
					engine.moveCursor(0);
				break;
				case -2:
				case 56:
					engine.moveCursor(2);
				break;
				case 48:
					// 0 shortens the countdown once per countdown; during play it toggles fast
					// mode.
					if(state == 3){
						if(!startPressed){
							//jump to the end of the countdown
							tick = 88;
							startPressed = true;
						}
					} else {
						progress.toggleFast();
					}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Key releases are ignored
	 * @param keyCode The code identifying the key released
	 */
	public void keyReleased(int keyCode) {
	}

	/**
	 * Paints the frame around the board, the top tile strip and the bottom buttons
	 * @param g The graphics
	 * @param progress The progress info
	 */
	public void drawLevelFrame(ImageRenderer g, Progress progress) {
		int level = progress.getLevel();
		int boardColor = 0, sideColor = 0, lineColor = 0, barColor = 0;
		
		if(level == 0){
			barColor = 0x33ccff;
			lineColor = 0x99cc;
			sideColor = 0xaffffe;
			boardColor = 0xb8465e;
		} else if(level == 1){
			barColor = 0xa7b33c;
			lineColor = 0x646b2a;
			sideColor = 0xcdd770;
			boardColor = 0x1a1a1a;
		} else if(level == 2){
			barColor = 0xffcc00;
			lineColor = 0xcc9900;
			sideColor = 0xfaff05;
			boardColor = 0x01511c;
		}

		g.setColor(barColor);
		g.fillRect(0, 0, 176, 16);
		g.fillRect(0, 190, 176, 18);
		g.setColor(lineColor);
		g.fillRect(0, 16, 176, 2);
		g.fillRect(0, 188, 176, 2);
		g.setColor(sideColor);
		g.fillRect(0, 18, 3, 24 * 7 + 2);
		g.fillRect(173, 18, 3, 24 * 7 + 2);
		g.setColor(boardColor);
		g.fillRect(3, 18, 170, 24 * 7);
		g.fillRect(2, 18 + 1, 1, 24 * 7 - 2);
		g.fillRect(173, 18 + 1, 1, 24 * 7 - 2);

		//tile strip along the top, one row of the strip image per level
		int strip = progress.getLevel() * 11;
		// 176 is not a multiple of 14, so the last strip tile is cut at the screen edge.
		for(int i = 0; i < 176; i += 14){
			g.drawClipped(9, i, 0, 14, 11, 0, -strip);
		}
		//buttons along the bottom
		for(int i = 0; i < 5; i++){
			g.drawClipped(9, 6 + i * 33, 191, 30, 17, -14, 0);
		}
		//speed indicator, animated while fast mode is on
		g.drawClipped(17, 124, 1, 11, 10, (progress.isFast() ? 2 - animTimer / 4 : 0) * -11, 0);
		g.setClipRect(0, 0, 176, 208); //for everything else
	}


	/**
	 * Paints the HUD
	 * @param g The graphics
	 * @param progress The progress info
	 */
	public void drawHud(ImageRenderer g, Progress progress) {
		String score = progress.getScore()+"";
		
		// Pads the score to five digits, so 42 shows as 00042; larger scores are drawn unpadded.
		while(score.length() < 5){
			score = "0"+score;
		}
		//HUD
		scoreFont.drawAligned(g, 168, 5, score, (byte)2);
		//top stats
		if(state == 3){
			//countdown before the start
			g.drawClipped(31, 8, 0, 66, 15, 0, 0);
			// Shows the remaining tenths of the 99-tick countdown, 9 down to 1, then START for the
			// last 9 ticks.
			if(99 - tick > 8){
				timerFont.drawString(g, 38, 1, ((99 - tick) / 10)+"");
			} else {
				timerFont.drawString(g, 22, 1, "START");
			}
		} else {
			timerFont.setLetterSpacing(1);
			timerFont.drawAligned(g, 10, 4, Progress.levelNames[progress.getLevel()],(byte)0);
			timerFont.setLetterSpacing(0);
		}
		if(GameLogic.variant == 0){
			scoreFont.drawAligned(g, 106, 5, (progress.getLevel() + 1) + "-" + (progress.getStage() + 1), (byte)1); //level + 1 - stage + 1
		}
	}

	/**
	 * Draws the field of tiles
	 * @param g The graphics
	 */
	public void drawTiles(ImageRenderer g) {
		for(int x = 0; x < 7; x++){
			for(int y = 0; y < 7; y++){
				engine.drawTile(g, x * 24, y * 24, x, y, progress.getLevel());
			}
		}
	}
	
	public void drawMarkers(ImageRenderer g){
		for(int x = 0; x < 7; x++){
			for(int y = 0; y < 7; y++){
				engine.drawMarker(g, x, y, progress.getLevel());
			}
		}
	}

	/**
	 * Redraws the cells around the player and the units on them
	 * @param g The graphics
	 */
	public void drawVisibleCells(ImageRenderer g) {
		// Covers the column left and right of the player but only the player's row and the one
		// below, clamped to the 7x7 board.
		int x = Math.max((progress.getX()) / 24 - 1, 0);
		int y = Math.max((progress.getY()) / 24, 0);
		int x2 = Math.min((progress.getX()) / 24 + 1, 6);
		int y2 = Math.min((progress.getY()) / 24 + 1, 6);
		for(int i = x; i <= x2; i++){
			for(int j = y; j <= y2; j++){
				engine.drawMarker(g, i, j, progress.getLevel());
				if(engine.findUnitAt(i * 24 + 18, j * 24 + 18) != -1)
					engine.drawUnit(g, engine.findUnitAt(i * 24 + 18, j * 24 + 18));
			}
		}
	}
	
	public void drawUnits(ImageRenderer g) {
		engine.drawUnits(g);
	}
	
	public void drawItems(ImageRenderer g) {
		engine.drawItems(g);
	}
	
	public void drawHint(ImageRenderer g) {
		//draw animated hint, call after units drawn 
		progress.drawDoki(g, engine.getPathSteps(), flip);
	}
	
	private byte flip, flipTimer, animTimer;
	
	/**
	 * Paints the blinking cell selector
	 * @param g The graphics
	 * @param cellX The cell column
	 * @param cellY The cell row
	 */
	public void drawSelector(ImageRenderer g, int cellX, int cellY) {
		int x = cellX * 24 - 2;
		int y = cellY * 24 - 2;
		// blinkTick runs 0 to 9, so the two colours swap every 5 frames.
		int pattern = blinkTick++ / 5 == 0 ? 0xFFFF : 0xFF;
		//4 is border offset
		g.setClipRect(0, 0, 176, 208); //for everything else
		g.setColor(pattern);
		g.fillRect(4 + x, 18 + y, 1, 24 + 2);
		g.fillRect(4 + x, 18 + y, 24 + 2, 1);
		g.fillRect(4 + x + 24 + 1, 18 + y, 1, 24 + 2);
		g.fillRect(4 + x, 18 + y + 24 + 1, 24 + 2, 1);
		g.setColor(pattern == 0xFFFF ? 0xFF : 0xFFFF);
		g.fillRect(4 + x + 1, 18 + y + 1, 1, 24);
		g.fillRect(4 + x + 1, 18 + y + 1, 24, 1);
		g.fillRect(4 + x + 23 + 1, 18 + y + 1, 1, 24);
		g.fillRect(4 + x + 1, 18 + y + 23 + 1, 24, 1);
		// 4 and 18 are the board's left and top offsets in screen pixels.
		if(engine.isBlockTile(engine.getTile(cellX, cellY))){
			//asterisk
			g.drawImage(37, x + 2 + 4, y + 2 + 18);
		}
		if(blinkTick >= 10){
			blinkTick = 0;
		}
	}

	/**
	 * Paints the level title with the pieces to collect
	 * @param g The graphics
	 */
	public void drawTitle(ImageRenderer g) {
		//level title etc
		drawBand(g, 0, 35, 83, progress.getLevel());

		int start = 12;
		if(GameLogic.variant == 0){
			scoreFont.drawAligned(g, 88, 72, "LEVEL " + (progress.getLevel() + 1), (byte)1);
			scoreFont.drawAligned(g, 88, 72 + scoreFont.getLineHeight() + 2, Progress.levelNames[progress.getLevel()] + " " + (progress.getStage() + 1), (byte)1);
			hintFont.setLetterSpacing(-1);
			hintFont.drawAligned(g, 88, 132, "COLLECT ALL OF THE ABOVE!", (byte)1);
			//center the row of pieces, each overlapping the previous by one pixel
			int space = 150, over = 1;
			// With 4 pieces the row is 4*36 - 3 = 141 pixels wide, leaving 9 pixels, so start
			// becomes 16.
			int off = space - (36 * engine.foodCount + (engine.foodCount - 1) * -over);
			start += off / 2;
			for(int i = 0; i < engine.foodCount; i++){
				g.drawClipped(34 + progress.getLevel(), start + i * 35 + 4 - 3,92, 36, 36, -(i * 36), 0);
			}
		} else {
			scoreFont.drawAligned(g, 88, 72, "LEVEL " + (progress.getLevel() + 1), (byte)1);
			scoreFont.drawAligned(g, 88, 72 + scoreFont.getLineHeight() + 2, Progress.levelNames[progress.getLevel()], (byte)1);
			hintFont.setLetterSpacing(-1);
			hintFont.drawAligned(g, 88, 132, "COLLECT ALL OF THE ABOVE!", (byte)1);
			g.drawClipped(16, 77 + 4 - 3,97, 20, 19, -80, 0);
		}
	}
	
	public void drawCredits(ImageRenderer g) {
		MenuScreen.drawCredits(g, tick, endingText, thresholds, offsets);
	}
	
	private void drawStripes(ImageRenderer g, int offset){
		for(int i = 0; i < 18; i++){
		
			g.drawClipped(8, i * 10,0, 10, 208, -10 * offset, 0); 
		}
		g.setClipRect(0, 0, 176, 208);
	}
	
	
	private void drawBand(ImageRenderer g, int x, int y, int h, int type){
		byte i = 0;
		
		for(; i < 3; i++){
			g.setColor(palettes[type][i]);
			g.fillRect(x, y, 176, 9); //TOP AND BOTTOM BARS
			y += 9;
		}
		
		g.setColor(0xffffff);
		
		g.fillRect(x, y, 176, h); //middle
		
		y += h;
		
		// i is 3 after the first loop, so this runs 2 down to 0 to mirror the top bars.
		for(i -= 1; i >= 0; i--){
			g.setColor(palettes[type][i]);
			g.fillRect(x, y, 176, 9); //TOP AND BOTTOM BARS
			y += 9;
		}
	}

}
