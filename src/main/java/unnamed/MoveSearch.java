/*
 * Runs a depth-limited minimax search with alpha-beta bounds over positions produced by an
 * overridable generateMoves and scored by an overridable evaluate. init must run first: it records
 * the board size and fills a ring of queueSize preallocated positions, which dequeue hands out
 * from head and enqueue takes back at tail. searchBest scores each top-level move, copies the
 * winner into the caller's result and passes every generated position back through enqueue. Each
 * minimax call covers a minimizing ply plus an inlined maximizing ply, and optional profiling
 * accumulates per-counter timings in TimingStats.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.MathUtil;

public class MoveSearch extends Game
{
    private int width;
    private int height;
    private int depth;
    /**
     * Best top-level score so far, reset to -99999 by init and searchBest; leaf evaluations
     * compare against it to nudge ties.
     */
    private int bestScore;
    private int nodesVisited;
    /**
     * Peak value of (head - tail) mod queueSize seen by the dequeue methods during one searchBest
     * call.
     */
    private int maxQueueUsed;
    private int tail;
    private int head;
    private BoardState[] queue;
    /**
     * Deadline in Clock units; when MathUtil.soundOn is off it is forced to 1 while now stays 0,
     * so every now < timeLimit test passes and the search runs to full depth.
     */
    private int timeLimit;
    /**
     * Enables the score-window cutoffs in minimax; search() always turns it off.
     */
    private boolean useWindow;
    public static boolean profiling = false; /* Debug: collect a performance profile */
    /**
     * One slot per profiling counter; entries stay null until initStats runs, so timers may only
     * run after it.
     */
    private TimingStats[] stats;
    /**
     * Ring capacity read by init when allocating positions; it defaults to 0, so it needs a
     * positive value before init for the ring to hold anything.
     */
    protected int queueSize;
	
	/**
	 * The stats array is sized here but its entries are created only by initStats.
	 */
	public MoveSearch(){
		timeLimit = 0;
		useWindow = false;
		stats = new TimingStats[13];
        setTypeId(2006);
    }
	
	public MoveSearch(final Game game) {
        super(game);
        timeLimit = 0;
		useWindow = false;
		stats = new TimingStats[13];
        setTypeId(2006);
    }

    /**
     * Same as init with the window cutoffs disabled.
     */
    public ResultCode search(final int width, final int height, final boolean useGrid) {
        return this.init(width, height, useGrid, false);
    }

    /**
     * Resets the search counters and rebuilds the position ring; with profiling on, initStats runs
     * here so later timer calls find their stats objects.
     */
    public final ResultCode init(final int width, final int height, final boolean useGrid, final boolean useWindow) {
        this.width = width;
        this.height = height;
        this.depth = 0;
        this.bestScore = -99999;
        this.nodesVisited = 0;
        if (MoveSearch.profiling) {
            this.initStats();
        }
        final boolean grid = useGrid;
        final MoveSearch moveSearch = this;
        this.queue = new BoardState[moveSearch.queueSize];
        moveSearch.head = (moveSearch.tail = 0);
        // Every slot starts occupied, so head and tail both at 0 mean the ring is full; grids get
        // width by height cells, flat boards width*height bytes.
        for (int i = 0; i < moveSearch.queueSize; ++i) {
            if (grid) {
                moveSearch.queue[i] = new ByteGrid(moveSearch.width, moveSearch.height);
            }
            else {
                moveSearch.queue[i] = new BoardState(moveSearch.width * moveSearch.height);
            }
        }
        this.useWindow = useWindow;
        return ResultCode.OK;
    }

    /**
     * Base version returns ERROR and leaves the list untouched, so search results depend on an
     * override. Callers pass maximizing as true at the root and at the inlined maximizing ply,
     * false at the minimizing ply.
     */
    public ResultCode generateMoves(final BoardState boardState, final MoveList list, final int start, final int depth, final boolean maximizing) {
        return ResultCode.ERROR;
    }

    /**
     * Base version scores every position 0.
     */
    public int evaluate(final BoardState boardState, final int depth) {
        return 0;
    }

    /**
     * Picks the best move from current and copies it into result. With levels 0 each move is
     * scored by evaluate directly; otherwise by minimax(levels, move, bestScore, 99999), so alpha
     * rises as better root moves are found. Returns ERROR when no move exists.
     */
    public final ResultCode searchBest(final int levels, final BoardState current, final BoardState result, final int depth) {
        this.maxQueueUsed = 0;
        this.nodesVisited = 0;
        this.depth = depth;
        this.bestScore = -99999;
        this.startTimer(0);
        int now;
        // With soundOn the root loop gets roughly 1000 Clock units; otherwise now=0 against
        // timeLimit=1 never expires.
        if (MathUtil.soundOn) {
            now = Clock.now();
            this.timeLimit = Clock.now() + 1000;
        }
        else {
            now = 0;
            this.timeLimit = 1;
        }
        final MoveList list = new MoveList();
        int bestIndex = 0;
        this.startTimer(1);
        this.generateMoves(current, list, 0, this.depth, true);
        this.stopTimer(1);
        final int size = list.size();
        this.nodesVisited += size;
        // A single legal move is taken without scoring it.
        if (size != 1) {
            // now is refreshed only when soundOn is set, so without it the deadline never ends the
            // loop.
            for (int i = 0; i < size && now < this.timeLimit; ++i) {
                final BoardState state = (BoardState)list.elementAt(i);
                int score;
                if (levels == 0) {
                    score = this.evaluate(state, this.depth);
                }
                else {
                    score = this.minimax(levels, state, this.bestScore, 99999);
                }
                // A move replaces the current best when it scores higher or within one point
                // either way; for example with best 40, scores 41 and 39 both take over, and 39
                // lowers bestScore. At levels 0 an exact tie also wins when
                // Platform.randomInt(100) returns 20 or less.
                if (score > this.bestScore || this.bestScore + 1 == score || this.bestScore - 1 == score || (levels == 0 && score == this.bestScore && Platform.randomInt(100) <= 20)) {
                    bestIndex = i;
                    this.bestScore = score;
                }
                if (MathUtil.soundOn) {
                    now = Clock.now();
                }
            }
        }
        else {
            bestIndex = 0;
        }
        // An empty move list leaves bestIndex 0 with size 0, so the method returns ERROR and
        // result is left unchanged.
        if (bestIndex == -1 || bestIndex >= size || list.elementAt(bestIndex) == null) {
            return ResultCode.ERROR;
        }
        final Object element = list.elementAt(bestIndex);
        // The grid branch casts result to ByteGrid, so a grid move must be copied into a grid
        // result.
        if (element instanceof ByteGrid) {
            final ByteGrid source = (ByteGrid)element;
            final ByteGrid target = (ByteGrid)result;
            for (int j = 0; j < width; ++j) {
                for (int k = 0; k < height; ++k) {
                    target.cells[j][k] = source.cells[j][k];
                }
            }
        }
        else if (element instanceof BoardState) {
            final BoardState source = (BoardState)element;
            System.arraycopy(source.data, 0, result.data, 0, source.getSize());
        }
        this.startTimer(3);
        // Hands each root position back through enqueue so the ring can reuse it on the next
        // search.
        for (int l = 0; l < size; ++l) {
            final int index = l;
            this.enqueue((BoardState)list.elementAt(index));
        }
        list.removeAllElements();
        this.stopTimer(3);
        this.stopTimer(0);
        final MoveSearch moveSearch = this;
        if (MoveSearch.profiling) {
            // Builds a comma-separated report of run count, total and average ticks per counter; a
            // counter that never ran has its count set to 1 so the average divides by 1 and shows
            // 0.
            String report = new StringBuffer().append("\nCounter,timesRun,totalTime,Avg,(All in Ticks)\n").toString();
            for (int counter = 0; counter < 13; ++counter) {
                moveSearch.stopTimer(counter);
                if (moveSearch.stats[counter].count == 0) {
                    moveSearch.stats[counter].count = 1;
                }
                report = new StringBuffer().append(report).append(counter).append(",").append(moveSearch.stats[counter].count).append(",").append(moveSearch.stats[counter].totalTime).append(",").append(moveSearch.stats[counter].totalTime / moveSearch.stats[counter].count).append("\n").toString();
            }
        }
        return ResultCode.OK;
    }

    /**
     * Scores boardState for the maximizing side by minimizing over its moves, with each reply
     * scored by an inlined maximizing ply that recurses at level - 2. Level 0 evaluates directly,
     * and a position with no moves scores evaluate + level*100.
     */
    private int minimax(final int level, final BoardState boardState, int alpha, int beta) {
        int now;
        if (MathUtil.soundOn) {
            now = Clock.now();
        }
        else {
            now = 0;
            this.timeLimit = 1;
        }
        // At a leaf, a score equal to bestScore comes back one higher when Platform.randomInt(100)
        // returns 20 or less, which feeds the tie-breaking in searchBest.
        if (level == 0) {
            this.startTimer(2);
            final int evaluate = this.evaluate(boardState, this.depth);
            this.stopTimer(2);
            if (evaluate == this.bestScore && Platform.randomInt(100) <= 20) {
                return evaluate + 1;
            }
            return evaluate;
        }
        else {
            final MoveList list = new MoveList();
            this.startTimer(1);
            this.generateMoves(boardState, list, 0, this.depth, false);
            this.stopTimer(1);
            final int size = list.size();
            this.nodesVisited += size;
            int firstScore = 0;
            int cutOff = 0;
            int narrowed = 0;
            for (int i = 0; i < size; ++i) {
                if (now < this.timeLimit && cutOff == 0) {
                    // Once alpha reaches beta the remaining moves are pruned and only recycled.
                    if (alpha < beta) {
                        final BoardState state = (BoardState)list.elementAt(i);
                        final int innerBeta = beta;
                        int innerAlpha = alpha;
                        final int nextLevel = level - 1;
                        final MoveSearch moveSearch = this;
                        int innerNow;
                        if (MathUtil.soundOn) {
                            innerNow = Clock.now();
                        }
                        else {
                            innerNow = 0;
                            moveSearch.timeLimit = 1;
                        }
                        int score;
                        // For a leaf one ply down the tie nudge goes the other way: a score equal
                        // to bestScore may come back one lower.
                        if (nextLevel == 0) {
                            moveSearch.startTimer(2);
                            final int evaluate = moveSearch.evaluate(state, moveSearch.depth);
                            moveSearch.stopTimer(2);
                            if (evaluate == moveSearch.bestScore && Platform.randomInt(100) <= 20) {
                                score = evaluate - 1;
                            }
                            else {
                                score = evaluate;
                            }
                        }
                        else {
                            // Inlined maximizing ply: each reply is scored by minimax at nextLevel
                            // - 1, two plies below this call; for example level 3 scores its
                            // replies at level 1, and level 2 scores them as leaves.
                            final MoveList replies = new MoveList();
                            moveSearch.startTimer(1);
                            moveSearch.generateMoves(state, replies, 0, moveSearch.depth, true);
                            moveSearch.stopTimer(1);
                            final int replyCount = replies.size();
                            moveSearch.nodesVisited += replyCount;
                            int firstReply = 0;
                            int replyCutOff = 0;
                            int replyNarrowed = 0;
                            for (int j = 0; j < replyCount; ++j) {
                                if (innerNow < moveSearch.timeLimit && replyCutOff == 0) {
                                    int replyScore;
                                    // Only a reply scoring above innerAlpha raises it; a pruned
                                    // reply is still passed back through enqueue.
                                    if (innerAlpha < innerBeta && (replyScore = moveSearch.minimax(nextLevel - 1, (BoardState)replies.elementAt(j), innerAlpha, innerBeta)) > innerAlpha) {
                                        // Gains are measured from the first improving reply; for
                                        // example with a first reply of 200, a later 350 (gain
                                        // 150) marks the ply narrowed, and 550 (gain 350) also
                                        // stops it.
                                        if (moveSearch.useWindow) {
                                            if (firstReply == 0) {
                                                firstReply = replyScore;
                                            }
                                            final int gain = replyScore - firstReply;
                                            if (gain > 100) {
                                                replyNarrowed = 1;
                                            }
                                            if (gain > 300) {
                                                replyCutOff = 1;
                                            }
                                        }
                                        innerAlpha = replyScore;
                                    }
                                    // A narrowed ply stops after half its replies; with 10 replies
                                    // the cutoff applies from j = 6.
                                    if (j > replyCount / 2 && replyNarrowed != 0) {
                                        replyCutOff = 1;
                                    }
                                    if (MathUtil.soundOn) {
                                        innerNow = Clock.now();
                                    }
                                }
                                moveSearch.enqueue((BoardState)replies.elementAt(j));
                            }
                            replies.removeAllElements();
                            // With no replies the position is evaluated and rewarded for depth
                            // left; for example nextLevel 2 adds 200.
                            if (replyCount == 0) {
                                moveSearch.startTimer(2);
                                final int evaluate = moveSearch.evaluate(state, moveSearch.depth);
                                moveSearch.stopTimer(2);
                                score = evaluate + nextLevel * 100;
                            }
                            else {
                                score = innerAlpha;
                            }
                        }
                        // A lower score tightens beta. Under the window any such drop marks the
                        // ply narrowed, and a fall of more than 300 below the first one, such as
                        // 500 then 150, stops it.
                        if (score < beta) {
                            if (this.useWindow) {
                                if (firstScore == 0) {
                                    firstScore = score;
                                }
                                narrowed = 1;
                                if (firstScore - score > 300) {
                                    cutOff = 1;
                                }
                            }
                            beta = score;
                        }
                    }
                    // As in the inner ply, a narrowed search stops after half the moves.
                    if (i > size / 2 && narrowed != 0) {
                        cutOff = 1;
                    }
                    if (MathUtil.soundOn) {
                        now = Clock.now();
                    }
                }
                this.enqueue((BoardState)list.elementAt(i));
            }
            list.removeAllElements();
            // No moves here: evaluate plus level*100, so the same position seen with level 3 left
            // scores 300 more.
            if (size == 0) {
                this.startTimer(2);
                final int evaluate = this.evaluate(boardState, this.depth);
                this.stopTimer(2);
                return evaluate + level * 100;
            }
            // The lowest score found, or the incoming beta if nothing scored lower.
            return beta;
        }
    }

    /**
     * Takes the position at head, marks it filled, empties the slot and advances head with
     * wraparound; returns null when that slot is empty. The peak counter uses (head - tail) mod
     * queueSize, for example queueSize 8, head 5, tail 2 gives 3.
     */
    protected final BoardState dequeue() {
        this.startTimer(4);
        if (this.queue[this.head] != null) {
            final BoardState boardState = this.queue[this.head];
            boardState.filled = true;
            this.queue[this.head] = null;
            ++this.head;
            if (this.head >= this.queueSize) {
                this.head = 0;
            }
            final int used = (this.head - this.tail + this.queueSize) % this.queueSize;
            if (this.maxQueueUsed < used) {
                this.maxQueueUsed = used;
            }
            this.stopTimer(4);
            return boardState;
        }
        this.stopTimer(4);
        return null;
    }

    /**
     * Same as dequeue but casts to ByteGrid, so it only suits a ring built with useGrid.
     */
    protected final ByteGrid dequeueBoard() {
        this.startTimer(4);
        if (this.queue[this.head] != null) {
            final ByteGrid boardState = (ByteGrid)this.queue[this.head];
            boardState.filled = true;
            this.queue[this.head] = null;
            ++this.head;
            if (this.head >= this.queueSize) {
                this.head = 0;
            }
            final int used = (this.head - this.tail + this.queueSize) % this.queueSize;
            if (this.maxQueueUsed < used) {
                this.maxQueueUsed = used;
            }
            this.stopTimer(4);
            return boardState;
        }
        this.stopTimer(4);
        return null;
    }

    /**
     * Stores obj only if the tail slot is empty; otherwise obj is not stored and tail does not
     * move. filled is cleared on entry.
     */
    protected final void enqueue(final BoardState obj) {
        this.startTimer(5);
        if (this.queue[this.tail] == null) {
            obj.filled = false;
            this.queue[this.tail] = obj;
            ++this.tail;
            if (this.tail >= this.queueSize) {
                this.tail = 0;
            }
        }
        this.stopTimer(5);
    }

    /**
     * Does nothing unless profiling is on; then stats[counter] must already exist.
     */
    protected final void startTimer(final int counter) {
        if (!MoveSearch.profiling) {
            return;
        }
        this.stats[counter].active = true;
        this.stats[counter].startTime = Clock.now();
    }

    /**
     * Adds time only when the counter was started, so a second stop or a stop without a start adds
     * nothing, which the report loop in searchBest relies on.
     */
    protected final void stopTimer(final int counter) {
        if (!MoveSearch.profiling) {
            return;
        }
        if (this.stats[counter].active) {
            this.stats[counter].active = false;
            this.stats[counter].totalTime += Clock.now() - this.stats[counter].startTime;
            ++this.stats[counter].count;
        }
    }

    /**
     * Gives every counter a fresh zeroed TimingStats; run it whenever profiling is switched on.
     */
    final void initStats() {
        for (int i = 0; i < 13; ++i) {
            this.stats[i] = new TimingStats(this);
            this.stats[i].active = false;
            this.stats[i].totalTime = 0;
            this.stats[i].startTime = 0;
            this.stats[i].count = 0;
        }
    }

    /**
     * Wraps searchBest in the frame timing of the GameCore at form 1; beginFrameTiming runs only
     * when the aiLevel setting is 2, while endFrameTiming always runs.
     */
    public final ResultCode searchTimed(final int levels, final BoardState current, final BoardState result, final int depth) {
        final GameCore gameCore = (GameCore)getForm(1);
        if (((GameProgress)gameCore.renderer.forms.findForm(1190)).settings.aiLevel == 2) {
            gameCore.beginFrameTiming();
        }
        final ResultCode searchBest = this.searchBest(levels, current, result, depth);
        gameCore.endFrameTiming();
        return searchBest;
    }
}
