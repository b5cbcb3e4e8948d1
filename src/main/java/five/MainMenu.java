/*
 * Shows the start menu as an implicit list and sends every command from it and from the board-size
 * list through commandAction. The sizeMode flag records which list is on screen, so a select
 * command is read either as a menu choice or as a size choice. Menu choices set the mode of the
 * shared GomokuCanvas and the side its searchThread plays before showing it; a size choice
 * replaces the canvas with a new one of the chosen size.
 */
package five;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

	Alert aboutAlert ;
	static final String[] menuItems = {"先手执黑", "后手执白", "两人对弈", "选项", "帮助" };
	public GomokuCanvas game;
	List sizeList;
	/**
	 * Starts at 10 and is changed only through the size list; each change builds a new canvas.
	 */
	int boardSize = 10 ;
	boolean sizeMode=false;
	
	
	public MainMenu(){
		super("菜单", List.IMPLICIT, menuItems,null);
		try {
			initScreens();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initScreens() throws Exception {
		game= new GomokuCanvas(boardSize);		
		String[] sizes = {"10*10","12*12","15*15","19*19"};
		sizeList= new List("棋盘大小",List.IMPLICIT,sizes,null);
		sizeList.setCommandListener(this);
		sizeList.addCommand(new Command("返回",Command.BACK, 1));
		this.setCommandListener(this);
		aboutAlert = new Alert("五子棋 1.2");
		aboutAlert.setString("选项中设置棋盘大小\n 按键说明：\n 5:下子\n 2,上:4,左:\n6,右:8,下\n有问题请联系:\nauthor@mail.example");
		this.addCommand(new Command("退出", Command.EXIT, 1));
	}
	/**
	 * In an IMPLICIT list a selection arrives as a command that is neither BACK nor EXIT, so it
	 * reaches the last branch.
	 */
	public void commandAction(Command c, Displayable d) {
		// The BACK command added to sizeList returns to the main menu and leaves the size
		// unchanged.
		if (c.getCommandType() == Command.BACK) {
			sizeMode=false;
			Display.getDisplay(Five.instance).setCurrent(Five.instance.menu);
		} 
		else if (c.getCommandType() == Command.EXIT) {
			Five.quit();
		} 
		else{
			if(sizeMode==false){
		switch (getSelectedIndex()) {
						
		case 0:				
			Display.getDisplay(Five.instance).setCurrent(game);
			game.mode=2;
			game.searchThread.side=2;       
			break;
	

		// The engine moves first as player 1: chooseMove(1) on move 1 places the centre stone
		// before the canvas is shown.
		case 1:			
			game.mode=1;	
			game.searchThread.side=1; 
			game.searchThread.chooseMove(1);
			Display.getDisplay(Five.instance).setCurrent(game);				
			break;
				
		case 2:	
			Display.getDisplay(Five.instance).setCurrent(game);	
			game.mode=3;
			game.searchThread.side=3; 
			break;
			
		case 3:                 
			sizeMode=true;
			// Preselects the current size so the list opens on it; a size that is not one of the
			// four leaves the selection as it was.
			if(boardSize==10) sizeList.setSelectedIndex(0, true);			
			else if(boardSize==12) sizeList.setSelectedIndex(1, true);
			else if(boardSize==15) sizeList.setSelectedIndex(2, true);
			else if(boardSize==19) sizeList.setSelectedIndex(3, true);
			Display.getDisplay(Five.instance).setCurrent(sizeList);		
			break;

		case 4:				
			Display.getDisplay(Five.instance).setCurrent(aboutAlert);		
			break;
		default:
			break;
		}
			}
			else{
				switch(sizeList.getSelectedIndex()){
					
				case 0:
					boardSize=10;
					break;
					
				case 1:
					boardSize=12;
					break;
					
				case 2:
					boardSize=15;
					break;
				case 3:
					boardSize=19;
					break;
				default:
					break;
				}
				sizeMode=false;
				// The old canvas and its search thread are dropped and a fresh canvas is built, so
				// any game in progress is discarded.
				game.searchThread=null;
				game=null;
				System.gc();
				game=new GomokuCanvas(boardSize);
				game.showTitle=false;
				Display.getDisplay(Five.instance).setCurrent(Five.instance.menu);
			}
		}
	
	}
}
