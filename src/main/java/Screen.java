/**
 * A screen of the game that receives updates, key events and paint calls
 */
public interface Screen {
	
	//start a new screen
	public void start();
	
	//key release event handler
	public void keyReleased(int keyCode);
	
	//keypad press event handler
	public void keyPressed(int keyCode);
	
	//advance the screen by one frame
	public void update();
	
	//pause if may be overtaken
	public void pause();
	
	//resume back into gameplay
	public void resume();
	
	//render the screen
	public void paint(ImageRenderer g);
	
	//react to the mode of the underlying application
	public void processEngineState();
}
