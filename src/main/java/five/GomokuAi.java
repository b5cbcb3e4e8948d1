/*
 * Plays gomoku for one side on a square board that stores each stone's move number, where odd
 * moves belong to player 1 and even moves to player 2. chooseMove scores every empty point for
 * both players through evaluate, which rates the four lines through that point with scanDirection
 * and countStep, and then places the best stone with placeStone. run polls the thinking flag every
 * 100 ms on its own thread and passes each result to the game screen. The scan counters runLength
 * and blockCount and the scores grid are shared fields, so evaluations must not overlap.
 */
package five;

import java.util.Date;
import java.util.Random;

public class GomokuAi extends Thread{
	public int boardSize=11;
	
	/**
	 * Score values returned by evaluate; winScore is above any other result, even with the +100
	 * bonus, so a five always wins the comparison in chooseMove.
	 */
	final int winScore = 61000;
	final int openFourScore = 30000;
    final int doubleFourScore = 30000;
    final int fourThreeScore = 29000;
    final int blockedFourScore = 2100;
    final int doubleThreeScore = 12000;
    final int openThreeScore = 2100;
    final int twoScore = 1000;
    final int doubleTwoScore = 2000;
    final int blockedThreeScore = 1000;
    final int firstPlayer = 1;
    final int secondPlayer = 2;
    /**
     * Per-direction marks from scanDirection: an open run scores 10 per stone and a run blocked at
     * one end scores 5 less, so three open gives 30 and three blocked gives 25, matching the named
     * marks.
     */
    final int fiveMark = 50;
    final int openTwoMark = 20;
    final int blockedMark = 2;
    final int fiveLength = 5;
    final int openFourMark = 40;
    final int blockedFourMark = 35;
    final int openThreeMark = 30;
    final int blockedThreeMark = 25;
    
	/**
	 * The parity of the stored number gives the owner: odd for player 1, even for player 2.
	 */
	public int board[][]; //棋盘数组 存放落子时的手数, 0为空
	int moveNumber=0; //每一步棋的手数
	/**
	 * evaluate fills this as a side effect; after chooseMove each empty point holds its player-2
	 * value, because that is the last one evaluated.
	 */
	public int scores[][]; //评估结果
	int lastRow,lastCol;
	public boolean thinking=false; //是否正在计算 
	/**
	 * Player number that run passes to chooseMove.
	 */
	public int side=2; //计算方


	
	public GomokuAi(int boardSize){
		// Sizes outside 11 to 20 fall back to 11, so a request for 10 also becomes 11.
		if (boardSize >20 || boardSize <= 10) {
			boardSize = 11;
		}
		this.boardSize = boardSize;
		board = new int[this.boardSize][this.boardSize];
		scores = new int[this.boardSize][this.boardSize];
		reset();
	}
	//给棋盘对应点落子并记录手数 返回胜方, 0为未分胜负, -1为无法落子
	public int placeStone(int moveNumber,int row,int col){
		if (row >= boardSize || row < 0 || col >= boardSize || col < 0)
           return -1;
        // Occupied points and off-board points both return -1, which chooseMove relies on to try
        // another cell.
        if (board[row][col] == 0){
           this.moveNumber = moveNumber;
           board[row][col] = this.moveNumber;
           lastRow = row;
           lastCol = col;
           // Owner from parity: move 1 gives 2%2+1 = 1, move 2 gives 3%2+1 = 2.
           int player = (moveNumber + 1)%2 + 1;
           // Scores the placed point for its owner; only a five reaches winScore.
           if (evaluate(row, col, player) >= winScore) {
             return player;
           }

       return 0;
        }

       return -1;
        }
	public int getMoveNumber(){return this.moveNumber;}	
	//计算
	public void run() {
		while(true){
			// thinking is set elsewhere to request a move and is cleared only after the result is
			// delivered, so each request is computed once.
			if(thinking==true){
				int rowAndCol = chooseMove(side);
				Five.instance.menu.game.setResult(rowAndCol);
				thinking=false;
			}
			else{
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}
	}
	public int getLastRow(){
		return this.lastRow;		
	}
	public int getLastCol(){
		return this.lastCol;		
	}
	Random rand ;
	public void reset(){
		moveNumber = 0;
		if (rand != null) {
           rand = null;
        }
		System.gc();
		// Seeding from the current time makes the tie-breaking in chooseMove differ between games.
		rand = new Random(new Date().getTime());
          
		for (int i = 0; i < boardSize; i++){
			for (int j = 0; j < boardSize; j++){
		          board[i][j] = 0;
		          scores[i][j] = 0;
		        }
		}
	}
	//选择一步最佳走法
	public int chooseMove(int player){

		// moveNumber now counts the move being made, so the opening cases are recognised by 1 and
		// 2 whichever side played first.
		moveNumber++;    
		int result;
		if(moveNumber==1){
			// The first stone goes at the centre, e.g. (5,5) on an 11 board.
			placeStone(moveNumber,boardSize/2,boardSize/2);    
			return 0;
		}
		else if(moveNumber==2){  
			// The second move tries the four diagonal neighbours of the first stone in turn,
			// moving on whenever placeStone returns -1 for an edge or an occupied point.
			result = placeStone(moveNumber,lastRow+1,lastCol+1);      
			if (result == -1){
				result = placeStone(moveNumber,lastRow+1,lastCol-1);
				if (result == -1){
			      result = placeStone(moveNumber,lastRow-1,lastCol-1);
			      if (result == -1)
			    	  result = placeStone(moveNumber,lastRow-1,lastCol+1);
				}
			}
			return 0;
		}
		else if (moveNumber > (boardSize*boardSize))
	      return 3;
		int bestRow=0,bestCol=0,bestScore=0;
		for(int i = 0; i < boardSize; ++i){
			for(int j = 0; j < boardSize; ++j){
				 if(board[i][j]==0){
					 //分别评估双方在该点的得分
					 int firstScore = evaluate(i,j,firstPlayer);
					 int secondScore = evaluate(i,j,secondPlayer);
					 if(player==firstPlayer){
						 // The mover gets +100, so with equal threats attacking beats blocking,
						 // and every empty point scores at least 100, which beats the initial
						 // bestScore of 0.
						 firstScore+=100;
					 }
					 else{
						 secondScore+=100;
					 }
					 // Taking the max makes the engine block strong opponent threats: an opponent
					 // open four (30000) outranks its own lone open three (2100 plus others plus
					 // 100).
					 int score = Math.max(firstScore, secondScore);
					 
					 // An equal score replaces the current best only when nextInt() is even, which
					 // varies the choice among tied points.
					 if (score == bestScore && rand.nextInt()%2 == 0){
						 bestScore = score ;
						 bestRow = i;
						 bestCol = j;
					 }
					 if (score > bestScore){
			              bestScore = score ;
			              bestRow = i;
			              bestCol = j;
			            }
					}
			}
		}
		result = placeStone(moveNumber, bestRow, bestCol);
		// A non-winning stone on the last empty cell reports 3 instead of 0.
		return result == 0 && moveNumber == boardSize*boardSize ? 3 : result;
	}
	/**
	 * Removes the stones carrying the current and previous move numbers, one move of each side;
	 * moveNumber itself is left unchanged.
	 */
	public void clearRecentMarks(){
		for (int i = 0; i < boardSize; i++)
			for (int j = 0; j < boardSize; j++){
				if (board[i][j] == moveNumber || board[i][j] == moveNumber - 1)       
					board[i][j] = 0;      
   		}
	}
	int evaluate(int i, int j, int player){
		// One mark per direction: 0 vertical, 1 horizontal, 2 the up-left/down-right diagonal, 3
		// the up-right/down-left diagonal.
		int[] marks = new int[4];
		for (int l = 0; l < 4; l++){
			marks[l] = scanDirection(i, j, l, player);
			// A five in any direction ends the evaluation at once.
			if (marks[l] == fiveMark){
				scores[i][j] = winScore;          
				return winScore;        
			}
		}

	    int best = marks[0];
	    int others = 0;
	    for (int k1 = 1; k1 < 4; k1++){
	    	best = Math.max(best, marks[k1]);      
	    	others += marks[k1];      
	    }
	    // others ends as the sum of all four marks minus the best one, e.g. marks {30,30,20,0}
	    // give best 30 and others 50.
	    others += marks[0] - best;

	    int count = 0;
	    // The best direction picks the pattern and the other three add their sum, others; two open
	    // twos give doubleTwoScore+others and two open threes give doubleThreeScore+others.
	    switch (best){ 
	      // Covers marks with no case of their own, such as a blocked two (15), a lone stone (0 or
	      // 2) or a run of six or more (60 or 55), scored as the plain sum of marks.
	      default:
	    	  scores[i][j] = best + others;
	    	  break;
	      case openTwoMark:        
	        for (int j2 = 0; j2 < 4; j2++)
	          if (marks[j2] == openTwoMark) count++;
	        if (count > 1)
	          scores[i][j] = doubleTwoScore + others;
	        else {
	          scores[i][j] = twoScore + others;
	        }
	        break;

	      case blockedThreeMark:
	          scores[i][j] = blockedThreeScore + others;
	          break;
	        // With marks {30,30,20,0} count reaches 2 and the result is 12000+50 = 12050.
	        case openThreeMark:
	          for (int k2 = 0; k2 < 4; k2++){
	            if (marks[k2] == openThreeMark){
	              count++;
	            }
	          }
	          if (count > 1){
	            scores[i][j] = doubleThreeScore + others;
	          }
	          else {
	            scores[i][j] = openThreeScore + others;
	          }
	          break;

	        // An open three in any direction returns fourThreeScore at once; otherwise two blocked
	        // fours rate doubleFourScore. Neither result adds others.
	        case blockedFourMark:
	          for (int l2 = 0; l2 < 4; l2++)
	          {
	            if (marks[l2] == blockedFourMark){
	              count++;
	            }
	            if (marks[l2] == openThreeMark){
	              scores[i][j] = fourThreeScore;
	              return fourThreeScore;
	            }
	          }
	          if (count > 1){
	            scores[i][j] = doubleFourScore;
	          }
	          else {
	            scores[i][j] = blockedFourScore;
	          }
	          break;

	        // An open four ignores the other directions.
	        case openFourMark:
	          scores[i][j] = openFourScore;
	          break;
	      }

	      return scores[i][j];
	}
	/**
	 * Scratch counters that countStep writes during one scanDirection call; scanDirection resets
	 * them at its start.
	 */
	int runLength;
	int blockCount;
	//该点为k方的子时计入连子并返回true, 为对方的子时计入堵端
	boolean countStep(int i, int j, int k, int l)
	  {
	    // An empty cell stops the walk without adding a block, which leaves that end open.
	    if (board[i][j] == 0) {
	      return false;
	    }
	    // Same parity test as placeStone: a stored move 1 gives 2%2 = 0, which matches player 1
	    // (k-1 = 0).
	    if ((1 + board[i][j]) % 2 == k - 1)  {
	      runLength += 1; 
	      return true;
	    }
	    // An opponent stone ends the walk and closes that end.
	    blockCount += 1;
	    return false;
	  }
	//沿方向k统计l方的连子数和被堵的端数并打分
	int scanDirection(int i, int j, int k, int l)
	 {
		int k1 = i;
	    int l1 = j;
	    blockCount = 0;
	    runLength = 0;
	    int k2, l2;
	    switch (k)
	    {
	    case 0:  
	      while (--k1 >= 0 && countStep(k1, l1, l, 0));
	      if (k1 < 0) blockCount += 1;
	      k2 = i;
	      while (++k2 < boardSize && countStep(k2, l1, l, 4));
	      if (k2 >= boardSize)
	        blockCount += 1;
	      break;
	    case 1:     
	      while (--l1 >= 0 && countStep(k1, l1, l, 1));
	      if (l1 < 0)
	        blockCount += 1;
	      l2 = j;
	      while (++l2 < boardSize && countStep(k1, l2, l, 5));
	      if (l2 >= boardSize)
	        blockCount += 1;
	      break;
	    case 2: 
	      while (((--k1 >= 0) & (--l1 >= 0)) && countStep(k1, l1, l, 2));
	      if ((k1 < 0) ||(l1 < 0)){
	        blockCount+= 1;
	      }
	      k2 = i;
	      l2 = j;
	      while (++k2 < boardSize && ++l2 < boardSize && countStep(k2, l2, l, 6));
	      if ((k2 >= boardSize) || (l2 >= boardSize))
	        blockCount += 1;
	      break;
	    case 3:           
	        while (((--k1 >= 0) & (++l1 < boardSize)) && countStep(k1, l1, l, 3));
	        if ((k1 < 0) || (l1 >= boardSize))
	          blockCount += 1;
	        k2 = i;
	        l2 = j;
	        while (++k2 < boardSize && --l2 >= 0 && countStep(k2, l2, l, 7));
	        if ((l2 < 0) || (k2 >= boardSize))
	          blockCount += 1;
	        break;
	    default:
	        break;
	 }   
		 // Adds the point itself, so an isolated point gives runLength 1 and four own stones in
		 // line with it give 5.
		 runLength += 1; 
	     switch (runLength){
	       default: 
	         // Open runs score 10 per stone and one blocked end takes off 5, e.g. four stones with
	         // one end blocked give 35; both ends blocked give blockedMark for any length except
	         // five.
	         if(blockCount==0) return 10*runLength;
	         else if(blockCount==1)return 10*runLength-5;
	         else return blockedMark;
	       case fiveLength:   
	         return fiveMark;

	       // A lone stone is worth 0 when both ends are open.
	       case 1:   
	         if (blockCount == 0)
	           return 0;
	         else
	           return blockedMark;
	     }
	}
}
