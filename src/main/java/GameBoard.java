/**
 * Keeps a 7x7 board of pipe and block tiles, plus timed items and units that sit on its cells, and
 * draws all of them. initLevel sets the per-level counts. generateBoard fills the grid, and
 * allocateItems and allocateUnits size their slot arrays from those counts, after which the reset
 * methods arm the timers. Each update call then moves every slot through state 1 (waiting) and 2
 * (shown), and item slots also through 3 and 4, where the cell sinks, is re-rolled and rises.
 * fillLevel is the shared per-cell state behind that sinking, and it also stops rotation and path
 * tracing through the cell. In drawing, the first grid index times 24 gives the x pixel and the
 * second gives y.
 */
public class GameBoard {
    /**
     * Indexed by level, so initLevel accepts only levels 0 to 14. Column 0 becomes foodCount and
     * column 1 is added to level/5 to give unitCount.
     */
    public static final int[][]     stageTable = {{3,2,},{4,2,},{4,3,},{5,3,},{5,4,},{3,2,},{4,3,},{4,4,},{5,4,},{5,5,},{4,3,},{4,4,},{5,5,},{5,5,},{5,5,}};
    /**
     * Indexed [tile][heading on entry], giving the heading on leaving that tile, or -1 where the
     * tile has no opening. Heading 0 lowers the second index, 1 lowers the first, 2 raises the
     * second and 3 raises the first. Tiles 0-5 have exactly two usable headings, 6 and 7 accept
     * all four, and 8 passes every heading straight through.
     */
    public static final short[][]  exitDirs = {{-1, -1,  1,  0}, {-1,  0,  3, -1}, { 3,  2, -1, -1}, { 1, -1, -1,  2}, { 0, -1,  2, -1}, {-1,  1, -1,  3}, { 3,  2,  1,  0}, { 1,  0,  3,  2}, { 0,  1,  2,  3}};
    /**
     * Piece drawn in a cell the path leaves, indexed [tile][outgoing heading]; the -1 entries are
     * exactly the headings that no entry of exitDirs produces for that tile.
     */
    public static final short[][]  pipeSprites = {{5,5,-1,-1,},{4,-1,-1,4,},{-1,-1,10,10,},{-1,11,11,-1,},{12,-1,12,-1,},{-1,15,-1,15,},{5,5,10,10,},{4,11,11,4,},{12,15,12,15,}};
    /**
     * Same indexing as pipeSprites, used instead for the last cell of a path, where the next cell
     * cannot be entered.
     */
    public static final short[][]  endSprites = {{8,1,-1,-1,},{9,-1,-1,0,},{-1,-1,3,6,},{-1,7,2,-1,},{13,-1,14,-1,},{-1,17,-1,16,},{8,1,3,6,},{9,7,2,0,},{13,17,14,16,}};
    /**
     * Pixel shift of each piece inside its 24-pixel cell, indexed by the piece number 0-17 that
     * drawPiece receives. The 16-pixel pieces 0-11 use 0 or 8 (24-16) to sit on one side, while
     * strips 12-14 shift x by 7 and 15-17 shift y by 7, which is (24-10)/2 and centres the
     * 10-pixel strip across the cell.
     */
    public static final byte[]     offsetX = { 8,  0,  0,  8,  8,  0,  8,  0,  0,  8,  8,  0,  7,  7,  7,  0,  0,  0};
    /**
     * Vertical counterpart of offsetX; both arrays share the same piece order and length.
     */
    public static final byte[]     offsetY = { 0,  0,  8,  8,  0,  0,  8,  8,  0,  0,  8,  8,  0,  0,  0,  7,  7,  7};
    /**
     * Tile value per cell: 0-8 are pipe tiles with 8 as the centre source, and 9-11 are blocks,
     * which paths never enter and units are never placed on.
     */
    private short[][] tiles = new short[7][7];
    /**
     * Sink step per cell, 0 at rest. updateItems raises it from 1 to 12, and the draw code turns
     * it into a downward shift of fill*4 pixels up to fill 6, then (12-fill)*4, so fill 3 and fill
     * 9 both shift by 12. Rotation and path tracing need it at 0.
     */
    private byte[][]  fillLevel = new byte[7][7];
    /**
     * Bonus marker per cell, or -1 for none; drawMarker tests only for -1, so the stored 0 or 1 is
     * not read there.
     */
    private short[][] bonusGrid = new short[7][7];
    /**
     * Number of item slots that updateItems and drawItems walk. In variants 1 and 2 it is 1 while
     * allocateItems makes 8 slots, so the spare slots keep their reset values.
     */
    public int slotCount;
    private int tick;
    /**
     * Parallel per-slot item arrays. A slot's row and col stay -1 until it is placed, and
     * itemStates runs 1 waiting, 2 shown, 3 sinking, 4 rising.
     */
    private int[] itemRows;
    private int[] itemCols;
    private short[] itemStates;
    /**
     * resetItem sets every delay to 100 and nothing here changes it, so the waits in states 1 and
     * 2 each last 100 calls.
     */
    private int[] itemDelays;
    private int[] itemTimers;
    /**
     * Cap on block tiles, kept by the maxTile choice in generateBoard and updateItems, with
     * blockCount holding how many exist now.
     */
    public int blockLimit;
    private int blockCount;
    /**
     * Cap on bonusCount, the number of cells whose bonusGrid entry is not -1.
     */
    public int maxBonus;
    private int bonusCount;
    private int cursorRow;
    private int cursorCol;
    public int foodCount;
    /**
     * Number of unit slots the loops here walk. Slot 0 is run by updateFirstUnit and
     * resetFirstUnit, slots 1 and up by updateUnits and resetUnits. In variants 1 and 2 it is 3
     * while allocateUnits makes 8 slots.
     */
    public int unitCount;
    /**
     * Kinds 4-8 draw from image 16 as frames 0-4; kinds from 9 up hold 9+level*5+food, set for
     * slot 0 in variant 0.
     */
    private int[] unitKinds;
    private int[] unitAux;
    /**
     * A unit keeps its last cell after it is hidden, and isBlocked still counts that cell as
     * taken.
     */
    private int[] unitRows;
    private int[] unitCols;
    /**
     * 1 waits to appear and 2 is shown; updateUnits also turns 3 back into 1. Only state 2 is
     * drawn or found by findUnitAt.
     */
    private short[] unitStates;
    /**
     * Ticks the current state lasts, always (10+randomInt(range))*10, so a draw of 5 gives 150.
     */
    private int[] unitWaits;
    private int[] unitTimers;
    /**
     * Random range for how long a unit stays shown; respawnRange is the range for how long it
     * stays hidden.
     */
    private int spawnRange;
    private int respawnRange;
    /**
     * Cells counted by the last drawPath call.
     */
    private byte pathSteps;
    
    /**
     * Must run before allocateItems, allocateUnits and generateBoard, which size arrays from
     * slotCount and unitCount or start from the blockCount and bonusCount zeroed here. Variants
     * other than 0, 1 and 2 leave the count fields unchanged.
     */
    public void initLevel(int level) {
        this.cursorRow = 3;
        this.cursorCol = 3;
        this.blockCount = 0;
        this.tick = 0;
        this.bonusCount = 0;
        switch (GameLogic.variant) {
            case 0: {
                // Level 7 gives 7/5+7%5+1 = 4 item slots and blocks, maxBonus 1*5+2+1 = 8 (always
                // level+1), foodCount stageTable[7][0] = 4 and unitCount 1+4 = 5.
                this.slotCount = level/5+level%5+1;
                this.blockLimit = level/5+level%5+1;
                this.maxBonus = level/5*5+level%5+1;
                this.foodCount = stageTable[level][0];
                this.unitCount = level/5+stageTable[level][1];
                this.spawnRange = 40;
                this.respawnRange = 10;
                break;
            }
            case 1:
            case 2: {
                this.slotCount = 1;
                this.blockLimit = 1;
                this.maxBonus = 1;
                this.foodCount = 10;
                this.unitCount = 3;
                this.spawnRange = 40;
                this.respawnRange = 10;
                break;
            }
        }
        this.pathSteps = 0;
    }
    
    /**
     * level and stage are not read. entryDir picks which neighbour of the centre gets a fixed
     * piece joined to the centre source.
     */
    public void generateBoard(int level,int stage,int entryDir) {
        int maxTile = 12;
        for (int row=0;row<7;++row) {
            for (int col=0;col<7;++col) {
                // Blocks (9-11) can be drawn only while fewer than blockLimit blocks exist, so the
                // board never holds more than blockLimit of them.
                if (this.blockCount<this.blockLimit) {
                    maxTile = 12;
                } else {
                    maxTile = 9;
                }
                boolean retry;
                do {
                    retry = false;
                    this.tiles[row][col] = (short)FullGameCanvas.randomInt(maxTile);
                    // Edge cells redraw any locked tile (the source 8 and tiles 4 and 5), so none
                    // of these sit on the border.
                    if (row==0||col==0||row==6||col==6) {
                        if (this.isLockedTile(this.tiles[row][col])) {
                            retry = true;
                        }
                    } else if (row==3&&col==3||row==2&&col==3||row==4&&col==3||row==3&&col==2||row==3&&col==4) {
                        if (this.isBlockTile(this.tiles[row][col])) {
                            retry = true;
                        }
                    }
                } while (retry);
                // A block cell never carries a bonus.
                if (this.isBlockTile(this.tiles[row][col])) {
                    ++this.blockCount;
                    this.bonusGrid[row][col] = -1;
                } else if (this.bonusCount<this.maxBonus) {
                    // A bonus is placed when randomInt(49/maxBonus) returns 0 under integer
                    // division; maxBonus 1 gives randomInt(49) and maxBonus 8 gives randomInt(6).
                    if (FullGameCanvas.randomInt(49/this.maxBonus)==0) {
                        this.bonusGrid[row][col] = (short)FullGameCanvas.randomInt(2);
                        ++this.bonusCount;
                    } else {
                        this.bonusGrid[row][col] = -1;
                    }
                } else {
                    this.bonusGrid[row][col] = -1;
                }
                this.fillLevel[row][col] = 0;
            }
        }
        // The centre always becomes the source tile 8, whatever was drawn there, and keeps any
        // bonus already rolled for it.
        final int row=3;final int col=3;this.tiles[row][col]=8;
        // entryDir 0 puts tile 7 at (3,2), 1 puts 7 at (2,3), 2 puts 6 at (3,4) and 3 puts 6 at
        // (4,3); any other value leaves the neighbours as drawn.
        switch (entryDir) {
            case  0: {
                this.tiles[row][col-1]=7;break;
            }
            case  1: {
                this.tiles[row-1][col]=7;break;
            }
            case  2: {
                this.tiles[row][col+1]=6;break;
            }
            case  3: {
                this.tiles[row+1][col]=6;break;
            }
        }
    }
    
    /**
     * Reads slotCount, so initLevel must come first. The new arrays are zeroed, and a slot left in
     * state 0 matches no case in updateItems, so resetItems must follow.
     */
    public void allocateItems() {
        int count;
        if (GameLogic.variant==0) {
            count = this.slotCount;
        } else {
            count = 8;
        }
        this.itemRows = new int[count];
        this.itemCols = new int[count];
        this.itemStates = new short[count];
        this.itemTimers = new int[count];
        this.itemDelays = new int[count];
    }
    
    /**
     * Row and col -1 keep the slot off the board, so isBlocked and hasOverlap never match it.
     * State 1 with delay 100 places it on the 101st updateItems call.
     */
    public void resetItem(final int slot) {
        this.itemRows[slot] = -1;
        this.itemCols[slot] = -1;
        this.itemStates[slot] = 1;
        this.itemTimers[slot] = 0;
        this.itemDelays[slot] = 100;
    }
    
    /**
     * Walks the full allocated length, so the spare slots of variants 1 and 2 are reset too.
     */
    public void resetItems() {
        for (int slot=0;slot<this.itemRows.length;++slot) {
            this.resetItem(slot);
        }
    }
    
    /**
     * Same steps as resetUnit for slot 0; resetUnits starts at slot 1 and leaves slot 0 to this
     * method.
     */
    public void resetFirstUnit() {
        this.unitStates[0] = 1;
        this.unitTimers[0] = 0;
        this.unitWaits[0] = (10+FullGameCanvas.randomInt(this.respawnRange))*10;
    }
    
    /**
     * The zeroed arrays leave every slot in state 0, which updateUnits ignores and drawUnit skips,
     * so resetUnits and resetFirstUnit must follow.
     */
    public void allocateUnits() {
        int count;
        if (GameLogic.variant==0) {
            count = this.unitCount;
        } else {
            count = 8;
        }
        this.unitKinds = new int[count];
        this.unitAux = new int[count];
        this.unitRows = new int[count];
        this.unitCols = new int[count];
        this.unitStates = new short[count];
        this.unitTimers = new int[count];
        this.unitWaits = new int[count];
    }
    
    public void resetUnits() {
        for (int unit=1;unit<this.unitCount;++unit) {
            this.resetUnit(unit);
        }
    }
    
    public void resetUnit(final int unit) {
        this.unitStates[unit] = 1;
        this.unitTimers[unit] = 0;
        this.unitWaits[unit] = (10+FullGameCanvas.randomInt(this.respawnRange))*10;
    }
    
    /**
     * A cell is unusable for unit unitIndex when it is not a pipe tile, when any other unit slot
     * holds it whatever that unit's state, or when an item not in state 1 occupies it.
     */
    private boolean isBlocked(int row,int col,final int unitIndex) {
        if (!this.isPipeTile(this.tiles[row][col])) {
            return true;
        }
        for (int index=0;index<this.unitCount;++index) {
            if (index!=unitIndex) {
                if (this.unitRows[index]==row&&this.unitCols[index]==col) {
                    return true;
                }
            }
        }
        for (int index=0;index<this.itemRows.length;++index) {
            if (this.itemRows[index]==row&&this.itemCols[index]==col&&this.itemStates[index]!=1) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isBlockTile(final int tile) {
        if (tile>=9&&tile<12) {
            return true;
        }
        return false;
    }
    
    public boolean isPipeTile(final int tile) {
        if (tile>=0&&tile<9) {
            return true;
        }
        return false;
    }
    
    public boolean isSourceTile(final int tile) {
        if (tile>=8&&tile<9) {
            return true;
        }
        return false;
    }
    
    public boolean isTurnTile(final int tile) {
        if (tile>=4&&tile<8) {
            return true;
        }
        return false;
    }
    
    public boolean isStraightTile(final int tile) {
        if (tile>=0&&tile<4) {
            return true;
        }
        return false;
    }
    
    /**
     * Tiles barred from edge cells and from slot 0's spawn cell: the source 8 and tiles 4 and 5.
     */
    private boolean isLockedTile(final int tile) {
        return this.isSourceTile(tile)||tile>=4&&tile<6;
    }
    
    /**
     * drawUnit applies this to unit kinds, where 4-8 select image 16.
     */
    public boolean isJunctionTile(final int tile) {
        if (tile>=4&&tile<9) {
            return true;
        }
        return false;
    }
    
    /**
     * True when a path heading dir can enter the cell. The cell must be on the board and hold a
     * pipe. Tiles 6, 7 and 8 accept every heading, and the others accept exactly the headings that
     * have an exitDirs entry, so exitDirection never gives -1 after a true result.
     */
    public boolean canConnect(final int dir,int row,int col) {
        if (row<0||row>=7||col<0||col>=7) {
            return false;
        }
        if (this.isPipeTile(this.tiles[row][col])) {
            if (this.tiles[row][col]==8||this.tiles[row][col]==6||this.tiles[row][col]==7) {
                return true;
            }
            switch (dir) {
                case 0: {
                    if (this.tiles[row][col]==4||this.tiles[row][col]==2||this.tiles[row][col]==3) {
                        return true;
                    }
                    break;
                }
                case 1: {
                    if (this.tiles[row][col]==5||this.tiles[row][col]==1||this.tiles[row][col]==2) {
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (this.tiles[row][col]==4||this.tiles[row][col]==0||this.tiles[row][col]==1) {
                        return true;
                    }
                    break;
                }
                case 3: {
                    if (this.tiles[row][col]==5||this.tiles[row][col]==0||this.tiles[row][col]==3) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }
    
    /**
     * Checks only the tile kind, not bounds, so the cell must already be on the board, as
     * canConnect ensures in drawPath.
     */
    public short exitDirection(final int dir,final int row,final int col) {
        if (this.isPipeTile(this.tiles[row][col])) {
            return GameBoard.exitDirs[this.tiles[row][col]][dir];
        }
        return -1;
    }

    
    /**
     * x and y place the cell on screen while row and col select its state, and the fill offset
     * slides a sinking cell down by up to 24 pixels. Pipes take frame tile*24 of image
     * 10+spriteBase and blocks take frame (tile-9)*24 of image 18+spriteBase.
     */
    public void drawTile(final ImageRenderer renderer,final int x,final int y,final int row,final int col,final int spriteBase) {
        int drawY = y+((this.fillLevel[row][col]<6)?(this.fillLevel[row][col]*4):((12-this.fillLevel[row][col])*4));
        if (this.isPipeTile(this.tiles[row][col])) {
            // The +4 and +18 are the board's screen origin, added by every draw call in this
            // class.
            renderer.drawClipped(10+spriteBase,x+4,drawY+18,24,24,-(this.tiles[row][col]*24),0);
        } else if (this.isBlockTile(this.tiles[row][col])) {
            renderer.drawClipped(18+spriteBase,x+4,drawY+18,24,24,-((this.tiles[row][col]-9)*24),0);
        }
    }
    
    /**
     * Traces the path leaving cell (x/24, y/24) in heading dir, drawing one piece per cell and
     * storing its length in pathSteps. dir must be an exit of the start tile, since a -1 entry of
     * pipeSprites or endSprites would index offsetX out of range.
     */
    public void drawPath(final ImageRenderer renderer,final int x,final int y,final short dir,final int spriteOffset) {
        this.pathSteps = 1;
        // Each heading changes only one of nextRow and nextCol; the other already equals the
        // current cell, because both are copied into row and col after every move.
        int row = x/24;int col = y/24;int nextRow = x/24;int nextCol = y/24;
        boolean drawn = false;
        short heading = dir;
        do {
            drawn = true;
            switch (heading) {
                case 0: {
                    nextCol = col-1;
                    break;
                }
                case 1: {
                    nextRow = row-1;
                    break;
                }
                case 2: {
                    nextCol = col+1;
                    break;
                }
                case 3: {
                    nextRow = row+1;
                    break;
                }
            }
            // Start (3,3) on the source with dir 2 and tile 0 at (3,4): tile 0 accepts heading 2,
            // so piece pipeSprites[8][2] = 10 is drawn at (3,3), the trace moves to (3,4), the
            // heading becomes exitDirs[0][2] = 1 and pathSteps becomes 2.
            if (this.canConnect(heading,nextRow,nextCol)&&this.fillLevel[nextRow][nextCol]==0) {
                this.drawPiece(renderer,GameBoard.pipeSprites[this.tiles[row][col]][heading],row,col,spriteOffset);
                row = nextRow;col = nextCol;heading = this.exitDirection(heading,row,col);
                // Back at the start cell in the starting heading, the loop is closed; without this
                // return the trace would go round it again. The closing move is not counted.
                if (row==x/24&&col==y/24&&heading==dir) {
                    this.drawPiece(renderer,GameBoard.pipeSprites[this.tiles[row][col]][heading],row,col,spriteOffset);
                    return;
                }
                ++this.pathSteps;
                continue;
            }else{
                // The next cell is off the board, refuses the heading or is sinking, so the end
                // piece for the current cell and heading finishes the path.
                this.drawPiece(renderer,GameBoard.endSprites[this.tiles[row][col]][heading],row,col,spriteOffset);
                drawn = false;
                continue;
            }
        } while (drawn);
    }
    
    /**
     * cellX and cellY are grid indices. Pieces 0-11 are 16x16 in two rows of six starting 54
     * pixels into image 21+spriteOffset, 12-14 are 10x24 strips at x 0, 10 and 20, and 15-17 are
     * 24x10 strips stacked at x 30. Piece 7 reads from (70, 16) and is shifted (0, 8) in its cell.
     */
    private void drawPiece(final ImageRenderer renderer,final short piece,final int cellX,final int cellY,final int spriteOffset) {
        int w = 0;int h = 0;int dx = 0;int dy = 0;
        int x = cellX*24+GameBoard.offsetX[piece];int y = cellY*24+GameBoard.offsetY[piece];
        if (piece>=0&&piece<12) {
            w = 16;h = 16;dx = 54+piece%6*16;dy = piece/6*16;
        } else if (piece>=12&&piece<15) {
            w = 10;h = 24;dx = piece%3*10;dy = 0;
        } else if (piece>=15&&piece<18) {
            w = 24;h = 10;dx = 30;dy = piece%3*10;
        }
        renderer.drawClipped(21+spriteOffset,x+4,y+18,w,h,-dx,-dy);
    }
    
    /**
     * Draws nothing for -1. Otherwise it draws a 12-pixel-wide marker from image 24, frame
     * spriteOffset*12, in the right half of the cell, following the cell's sink. While fill is
     * above 0, the height of 10 loses the part below the cell's lower edge: y 1 with fill 2 gives
     * ty 46, whose bottom 56 passes 48 by 8, leaving 2 rows; with fill 4, ty 54 is already past 48
     * and nothing shows.
     */
    public void drawMarker(final ImageRenderer renderer,final int x,final int y,final int spriteOffset) {
        if (this.bonusGrid[x][y]==-1) {
            return;
        }
        int tx = x*24+12;
        int ty = y*24+14+((this.fillLevel[x][y]<6)?(this.fillLevel[x][y]*4):((12-this.fillLevel[x][y])*4));
        renderer.drawClipped(24,tx+4,ty+18,12,10-((this.fillLevel[x][y]>0)?((ty>(y+1)*24)?10:((ty+10>(y+1)*24)?((ty+10)%24):ty)):0),spriteOffset*-12,0);
    }
    
    public void drawUnits(final ImageRenderer renderer) {
        for (int unit=0;unit<this.unitCount;++unit) {
            this.drawUnit(renderer,unit);
        }
    }
    
    /**
     * Only state 2 units are drawn. Slots other than 0 blink before they expire: with under 40
     * ticks left they are hidden whenever timer%5 is 0-2, and with under 90 left also when
     * timer%10 is 5. For example, wait 200 and timer 170 leave 30 ticks, and 170%5 is 0, so the
     * unit is hidden.
     */
    public void drawUnit(final ImageRenderer renderer,final int unit) {
        int drawX = 0;int drawY = 0;int frameX = 0;
        if (this.unitStates[unit]!=2) {
            return;
        }
        int type = this.unitKinds[unit];
        if (unit!=0) {
            if (this.unitWaits[unit]-this.unitTimers[unit]<40&&this.unitTimers[unit]%5<=2) {
                return;
            }
            if (this.unitWaits[unit]-this.unitTimers[unit]<90&&this.unitTimers[unit]%10==5) {
                return;
            }
        }
        // Kinds 4-8 use 20-pixel frames of image 16 at (kind-4)*20. Higher kinds split kind-9 into
        // sheet 25+(kind-9)/5 and an 18-pixel frame (kind-9)%5.
        if (this.isJunctionTile(this.unitKinds[unit])) {
            int baseFrame = this.unitKinds[unit]-4;
            int imageId = 16;
            drawX = this.unitRows[unit]*24+4;
            drawY = this.unitCols[unit]*24+5;
            frameX = baseFrame*20;
            drawY = drawY+((this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]<6)?(this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]*4):((12-this.fillLevel[this.unitRows[unit]][this.unitCols[unit]])*4));
            // While the cell sinks, the height is cut by the part below the cell's lower edge:
            // second index 0 with fill 3 gives drawY 17, whose bottom 36 passes 24 by 12, leaving
            // 7 rows.
            renderer.drawClipped(imageId,drawX+4,drawY+18,20,19-((this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]>0)?((drawY>(this.unitCols[unit]+1)*24)?19:((drawY+19>(this.unitCols[unit]+1)*24)?((drawY+19)%24):drawY)):0),-frameX,0);
        } else {
            int baseFrame = (this.unitKinds[unit]-9)%5;
            int imageId = (this.unitKinds[unit]-9)/5;
            drawX = this.unitRows[unit]*24+6;
            drawY = this.unitCols[unit]*24+6;
            frameX = baseFrame*18;
            drawY = drawY+((this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]<6)?(this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]*4):((12-this.fillLevel[this.unitRows[unit]][this.unitCols[unit]])*4));
            renderer.drawClipped(25+imageId,drawX+4-2,drawY+18-2,18,18-((this.fillLevel[this.unitRows[unit]][this.unitCols[unit]]>0)?((drawY>(this.unitCols[unit]+1)*24)?18:((drawY+18>(this.unitCols[unit]+1)*24)?((drawY+18)%24):drawY)):0),-frameX,0);
        }
        // In variant 0 slot 0 gets a 41x41 overlay with three frames, advancing one frame every 5
        // ticks of its timer.
        if (unit==0&&GameLogic.variant==0) {
            renderer.drawClipped(28,drawX+4-11-2,drawY+18-11,41,41,-41*(this.unitTimers[0]/5%3),0);
        }
    }
    
    /**
     * Shown items blink, visible while timer%10 is 0-4, using frame offset 100 of image 16, the
     * sheet drawUnit uses for kinds 4-8.
     */
    public void drawItems(final ImageRenderer renderer) {
        for (int slot=0;slot<this.slotCount;++slot) {
            if (this.itemStates[slot]==2&&this.itemTimers[slot]%10<5) {
                renderer.drawClipped(16,this.itemRows[slot]*24+1+4+2,this.itemCols[slot]*24+1+18+2,20,19,-100,0);
            }
        }
    }
    
    /**
     * Nothing changes if progress locks the cursor cell, the tile is a block or the source, or the
     * cell is sinking. Tiles 4-7 swap in pairs, 4 with 5 and 6 with 7, and tiles 0-3 step 0, 1, 2,
     * 3 and back to 0.
     */
    public void rotateTile(final Progress progress) {
        if (progress.isCellLocked(this.cursorRow,this.cursorCol)) {
            return;
        }
        if (this.isPipeTile(this.tiles[this.cursorRow][this.cursorCol])&&this.fillLevel[this.cursorRow][this.cursorCol]==0) {
            if (this.isSourceTile(this.tiles[this.cursorRow][this.cursorCol])) {
                return;
            }
            if (this.isTurnTile(this.tiles[this.cursorRow][this.cursorCol])) {
                if (this.tiles[this.cursorRow][this.cursorCol]%2==0) {
                    ++this.tiles[this.cursorRow][this.cursorCol];
                } else {
                    --this.tiles[this.cursorRow][this.cursorCol];
                }
            } else if (this.isStraightTile(this.tiles[this.cursorRow][this.cursorCol])) {
                if (this.tiles[this.cursorRow][this.cursorCol]%4==3) {
                    this.tiles[this.cursorRow][this.cursorCol] -= 3;
                } else {
                    ++this.tiles[this.cursorRow][this.cursorCol];
                }
            }
        }
    }
    
    /**
     * Slot 0 waits in state 1 until its timer passes unitWaits[0], then appears; once shown it
     * only counts ticks, and nothing in this method hides it again. level and food are read only
     * in variant 0.
     */
    public void updateFirstUnit(final int level,final int food) {
        if (this.unitStates[0]==1) {
            ++this.unitTimers[0];
            if (this.unitTimers[0]>this.unitWaits[0]) {
                do {
                    // randomInt(7)+1 capped at 5 keeps slot 0 at indices 1-5 for a non-negative
                    // draw, off the edge; the loop also rejects blocked cells and locked tiles.
                    this.unitRows[0] = Math.min(FullGameCanvas.randomInt(7)+1,5);
                    this.unitCols[0] = Math.min(FullGameCanvas.randomInt(7)+1,5);
                } while (this.isBlocked(this.unitRows[0],this.unitCols[0],0)||this.isLockedTile(this.tiles[this.unitRows[0]][this.unitCols[0]]));
                this.unitStates[0] = 2;
                this.unitTimers[0] = 0;
                this.unitWaits[0] = (10+FullGameCanvas.randomInt(this.spawnRange))*10;
                if (GameLogic.variant==0) {
                    // Variant 0 encodes the level and the food as kind 9+level*5+food, which
                    // drawUnit decodes again as sheet and frame.
                    this.unitKinds[0] = 9+level*5+food;
                } else {
                    this.unitKinds[0] = 8;
                }
            }
        } else if (this.unitStates[0]==2) {
            ++this.unitTimers[0];
        }
    }
    
    /**
     * Each slot from 1 counts its timer up to unitWaits, then resets it and switches state: 1
     * becomes 2 with a new cell and a shown time from spawnRange, and 2 or 3 becomes 1 with a
     * hidden time from respawnRange.
     */
    public void updateUnits() {
        for (int unit=1;unit<this.unitCount;++unit) {
            if (this.unitTimers[unit]<this.unitWaits[unit]) {
                ++this.unitTimers[unit];
            } else {
                this.unitTimers[unit] = 0;
                switch (this.unitStates[unit]) {
                    case 1: {
                        this.unitStates[unit] = 2;
                        this.unitWaits[unit] = (10+FullGameCanvas.randomInt(this.spawnRange))*10;
                        do {
                            // Unlike slot 0, these units may land on edge cells and locked tiles,
                            // as long as isBlocked passes.
                            this.unitRows[unit] = FullGameCanvas.randomInt(7);
                            this.unitCols[unit] = FullGameCanvas.randomInt(7);
                        } while (this.isBlocked(this.unitRows[unit],this.unitCols[unit],unit));
                        if (GameLogic.variant==0) {
                            // Variant 0 picks kinds 4-8, which drawUnit draws from image 16.
                            this.unitKinds[unit] = 4+FullGameCanvas.randomInt(5);
                            break;
                        } else {
                            this.unitKinds[unit] = 8;
                            break;
                        }
                    }
                    case 2: {
                        this.unitStates[unit] = 1;
                        this.unitWaits[unit] = (10+FullGameCanvas.randomInt(this.respawnRange))*10;
                        break;
                    }
                    case 3: {
                        this.unitStates[unit] = 1;
                        this.unitWaits[unit] = (10+FullGameCanvas.randomInt(this.respawnRange))*10;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * States 1 and 2 each wait itemDelays calls. States 3 and 4 then take one fill step per call,
     * because their timer stays at or above the delay. An item in state 2 whose cell is (rowIndex,
     * colIndex) or one of its four neighbours stays shown and is checked again on the next call.
     */
    public void updateItems(final int rowIndex,final int colIndex) {
        for (int slot=0;slot<this.slotCount;++slot) {
            if (this.itemTimers[slot]<this.itemDelays[slot]) {
                ++this.itemTimers[slot];
            } else {
                switch (this.itemStates[slot]) {
                    case 1: {
                        this.itemTimers[slot] = 0;
                        do {
                            this.itemRows[slot] = FullGameCanvas.randomInt(7);
                            this.itemCols[slot] = FullGameCanvas.randomInt(7);
                        } while (this.findUnitAt(this.itemRows[slot]*24+18,this.itemCols[slot]*24+18)!=-1||this.hasOverlap(slot));
                        this.itemStates[slot] = 2;
                        break;
                    }
                    case 2: {
                        ++this.itemTimers[slot];
                        if (this.itemRows[slot]==rowIndex&&this.itemCols[slot]==colIndex||this.itemRows[slot]-1==rowIndex&&this.itemCols[slot]==colIndex||this.itemRows[slot]+1==rowIndex&&this.itemCols[slot]==colIndex||this.itemRows[slot]==rowIndex&&this.itemCols[slot]-1==colIndex||this.itemRows[slot]==rowIndex&&this.itemCols[slot]+1==colIndex) {
                            break;
                        }
                        this.itemStates[slot] = 3;
                        break;
                    }
                    case 3: {
                        // Fill 6 is the lowest point, 24 pixels down, where the tile is replaced
                        // before the cell rises.
                        ++this.fillLevel[this.itemRows[slot]][this.itemCols[slot]];
                        if (this.fillLevel[this.itemRows[slot]][this.itemCols[slot]]==6) {
                            // The old tile's block or bonus comes off its count first, so the
                            // limits hold for the new draw.
                            if (this.isBlockTile(this.tiles[this.itemRows[slot]][this.itemCols[slot]])) {
                                --this.blockCount;
                            } else if (this.bonusGrid[this.itemRows[slot]][this.itemCols[slot]]!=-1) {
                                --this.bonusCount;
                            }
                            int maxTile;
                            if (this.blockCount<this.blockLimit) {
                                maxTile = 12;
                            } else {
                                maxTile = 9;
                            }
                            this.tiles[this.itemRows[slot]][this.itemCols[slot]] = (short)FullGameCanvas.randomInt(maxTile);
                            this.tiles[this.itemRows[slot]][this.itemCols[slot]] = (short)FullGameCanvas.randomInt(maxTile);
                            if (this.isBlockTile(this.tiles[this.itemRows[slot]][this.itemCols[slot]])) {
                                ++this.blockCount;
                                this.bonusGrid[this.itemRows[slot]][this.itemCols[slot]] = -1;
                            } else if (this.bonusCount<this.maxBonus) {
                                // Here a bonus is placed on a 1-in-2 draw instead of the
                                // 49/maxBonus draw of generateBoard.
                                if (FullGameCanvas.randomInt(2)==0) {
                                    this.bonusGrid[this.itemRows[slot]][this.itemCols[slot]] = (short)FullGameCanvas.randomInt(2);
                                    ++this.bonusCount;
                                } else {
                                    this.bonusGrid[this.itemRows[slot]][this.itemCols[slot]] = -1;
                                }
                            } else {
                                this.bonusGrid[this.itemRows[slot]][this.itemCols[slot]] = -1;
                            }
                            this.itemStates[slot] = 4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        ++this.fillLevel[this.itemRows[slot]][this.itemCols[slot]];
                        // Fill 12 is back at rest, so the fill returns to 0 and the slot starts a
                        // new 100-call wait in state 1.
                        if (this.fillLevel[this.itemRows[slot]][this.itemCols[slot]]==12) {
                            this.itemTimers[slot] = 0;
                            this.fillLevel[this.itemRows[slot]][this.itemCols[slot]] = 0;
                            this.itemStates[slot] = 1;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same headings as exitDirs and clamps the cursor to 0-6.
     */
    public void moveCursor(final int dir) {
        switch (dir) {
            case 0: {
                this.cursorCol = Math.max(0,this.cursorCol-1);break;
            }
            case 1: {
                this.cursorRow = Math.max(0,this.cursorRow-1);break;
            }
            case 2: {
                this.cursorCol = Math.min(6,this.cursorCol+1);break;
            }
            case 3: {
                this.cursorRow = Math.min(6,this.cursorRow+1);break;
            }
        }
    }
    
    /**
     * Compares against every allocated slot; unplaced slots hold -1 and so never match a board
     * cell.
     */
    private boolean hasOverlap(final int slot) {
        for (int index=0;index<this.itemRows.length;++index) {
            if (index!=slot) {
                if (this.itemRows[slot]==this.itemRows[index]&&this.itemCols[slot]==this.itemCols[index]) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public int getCursorRow() {
        return this.cursorRow;
    }
    
    public int getCursorCol() {
        return this.cursorCol;
    }
    
    /**
     * No bounds check; both indices must be 0-6.
     */
    public short getTile(final int x,final int y) {
        return this.tiles[x][y];
    }
    
    /**
     * x and y are pixels relative to the grid. A shown unit claims the lower-right 18x18 of its
     * cell, from index*24+6 to index*24+23 on each axis, and the lowest slot number wins. Returns
     * -1 when no unit matches.
     */
    public short findUnitAt(final int x,final int y) {
        for (short unit=0;unit<this.unitCount;++unit) {
            if (x>=this.unitRows[unit]*24+24-18&&x<(this.unitRows[unit]+1)*24&&y>=this.unitCols[unit]*24+24-18&&y<(this.unitCols[unit]+1)*24&&this.unitStates[unit]==2) {
                return unit;
            }
        }
        return -1;
    }
    
    /**
     * Same steps as resetUnit.
     */
    public void restartUnit(final int unit) {
        this.unitStates[unit] = 1;
        this.unitTimers[unit] = 0;
        this.unitWaits[unit] = (10+FullGameCanvas.randomInt(this.respawnRange))*10;
    }
    
    public int getUnitKind(final int unit) {
        return this.unitKinds[unit];
    }
    
    public int getPathSteps() {
        return this.pathSteps;
    }
}
