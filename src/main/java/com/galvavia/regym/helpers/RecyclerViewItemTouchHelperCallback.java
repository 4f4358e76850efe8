/*
 * Handles vertical drag reordering for MainRecyclerAdapter rows and groups dropped rows into
 * numbered sets saved in the superset column of the calendar table. chooseDropTarget decides
 * whether the dragged row hovers over the middle of the first candidate row. onChildDraw paints
 * the highlight and records the rows' ids, sets and neighbours in fields that the callbacks share.
 * When the selection returns to idle after a drag, checkResult writes the new set numbers, resets
 * the fields through clearParam and refreshes the adapter.
 */
package com.galvavia.regym.helpers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.DataBaseHelper;
import com.galvavia.regym.MainRecyclerAdapter;
import com.galvavia.regym.R;
import com.galvavia.regym.ScrollingActivity;

import java.util.HashMap;
import java.util.List;

public class RecyclerViewItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final MainRecyclerAdapter mAdapter;


    /**
     * Both hold a dY offset; zero in startPositionWhenMove also means the drag start is not yet
     * recorded.
     */
    private int currentPositionWhenMove = 0;
    private int startPositionWhenMove = 0;
    int start_positionY=0;
    boolean readyToDrop=false;
    boolean dropOver = false;
    /**
     * Maps an adapter position to a set number; re-read from the adapter after moves and selection
     * changes because positions shift.
     */
    private HashMap<Integer, Integer> superSetModel;
    private HashMap<Integer, Integer> superSetUpdateModel;
    private RecyclerView.ViewHolder targetHolder;
    private RecyclerView.ViewHolder oldHolder;
    private RecyclerView.ViewHolder targetAddToSetHolder;
    private RecyclerView.ViewHolder currentHolder;
    int currentPosition,currentSet;
    /**
     * Set numbers of the rows above and below the dragged one; 0 at either end of the list and -1
     * after clearParam.
     */
    int setAfrer = -1;
    int setBefore = -1;

    private boolean mOrderChanged;
    String currentCid,targetCid;
    Drawable oldBack,nowBack;

    public RecyclerViewItemTouchHelperCallback(MainRecyclerAdapter adapter){
        this.mAdapter = adapter;
        superSetModel = mAdapter.getSuperSetItems();

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press and swipe are both off, so drags must be started from outside this class.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        // Marking the order as changed lets onSelectedChanged run checkResult once the row returns
        // to idle.
        mOrderChanged = true;
        return makeMovementFlags(dragFlags,0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The swap is forwarded to the adapter first, then the previous target loses its
        // highlight. A border tag of 0 or less means that row is in no set, so its background is
        // cleared; otherwise its saved background is restored.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

            if (oldHolder != null)
                if ((int) oldHolder.itemView.findViewById(R.id.item_border).getTag() <= 0)
                    oldHolder.itemView.findViewById(R.id.item_border).setBackground(null);
                else
                    oldHolder.itemView.findViewById(R.id.item_border).setBackground(oldBack);
            superSetModel = mAdapter.getSuperSetItems();


        return true;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        currentHolder = selected;

        // Only the first candidate is examined as a drop-on-row target.
        targetHolder = dropTargets.get(0);
        oldHolder = targetHolder;

        ConstraintLayout currentView = ((ConstraintLayout) selected.itemView.findViewById(R.id.item_border));
        nowBack = currentView.getBackground();

        // For a target border spanning y 100 to 200, topTarget is 130 and bottomTarget is 170, so
        // the dragged row's center must lie strictly between them.
        int centerY = curY + selected.itemView.getMeasuredHeight()/2;

        // the middle 60% of the target row counts as a drop onto it
        ConstraintLayout targetView = ((ConstraintLayout) targetHolder.itemView.findViewById(R.id.item_border));
        int top =   targetHolder.itemView.findViewById(R.id.item_border).getTop();
        int topTarget = (int)(top + (targetView.getBottom()-top)*0.6/2) ;
        int bottom =   targetHolder.itemView.findViewById(R.id.item_border).getBottom();
        int bottomTarget = (int)(bottom - (targetView.getBottom()-top)*0.6/2) ;

        readyToDrop = (centerY > topTarget && centerY < bottomTarget);
        if (readyToDrop){
            // Saved so onChildDraw can paint both rows with it and onMove can restore it.
            oldBack = targetView.getBackground();
        }else
        {
            // A null target tells onChildDraw and checkResult that the row is being reordered, not
            // dropped onto another row.
            targetHolder = null;
        }


        // The default choice still drives reordering, whatever was decided above.
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {


        return super.canDropOver(recyclerView, current, target);
    }

    @Override
    public void onMoved(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final int fromPos, final RecyclerView.ViewHolder target, final int toPos, final int x, final int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // After a real position change the hover state is dropped and the adapter is told the new
        // position.
        readyToDrop=false;
        mAdapter.setMoveSetPosition(toPos);


    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // Nothing is tracked while the adapter reports a move set above 0.
        if (mAdapter.getMoveSet() > 0) return;
        // The card tag is the row's _id, which addToSet uses as the update key.
        currentCid = viewHolder.itemView.findViewById(R.id.item_card).getTag().toString();
        currentPosition = viewHolder.getAdapterPosition();
        // Clamps -1 (no position) to 0 so the map lookup below uses a valid key.
        if (currentPosition < 0) currentPosition =0;
        currentSet = superSetModel.get(currentPosition);

        // Not ready to drop
        if (!readyToDrop){




        // With half the top section 40 px high, a start dY of 5 and a current dY of 50 differ by
        // 45, so dropOver becomes true: the row has been pulled far enough out.
        if (startPositionWhenMove == 0) startPositionWhenMove = (int)dY;
        currentPositionWhenMove = (int)dY;


        int deltaYmin = viewHolder.itemView.findViewById(R.id.cl_main_item_top).getMeasuredHeight()/2;

        if (Math.abs(startPositionWhenMove - currentPositionWhenMove) > deltaYmin ){
            if (currentPosition == 0 ||
                    currentPosition == superSetModel.size()-1)
            {
                viewHolder.itemView.findViewById(R.id.item_border).setBackground(null);
            }
            dropOver = true;
        }


        }else {
            // Both rows take the target's old background, or the center set drawable if it had
            // none, to show they will join.
            dropOver=false;

            if (oldBack != null) {
                targetHolder.itemView.findViewById(R.id.item_border).setBackground(oldBack);
                viewHolder.itemView.findViewById(R.id.item_border).setBackground(oldBack);
            } else {
                Drawable backBorder = ScrollingActivity.mctx.getDrawable(R.drawable.background_set_center);
                targetHolder.itemView.findViewById(R.id.item_border).setBackground(backBorder);
                viewHolder.itemView.findViewById(R.id.item_border).setBackground(backBorder);
            }

        }

        if (targetHolder != null) targetCid = targetHolder.itemView.findViewById(R.id.item_card).getTag().toString();

        // remember the sets of the neighbouring rows

        if (currentPosition > 0 && currentPosition < mAdapter.getItemCount()-1 ) {
            setAfrer = superSetModel.get(currentPosition + 1);
            setBefore = superSetModel.get(currentPosition - 1);

        } else {
            setAfrer = 0;
            setBefore = 0;
        }
        if (targetHolder!= null)  this.onChildDrawOver(c,recyclerView,targetHolder,100,100,actionState,false);

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Refreshed so that getNewSet in checkResult sees the current sets.
        superSetModel = mAdapter.getSuperSetItems();

        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && mOrderChanged) {
            //ряд был перемещен

            checkResult();

        }

    }

    /**
     * Applies the drop to the database. Dropped on a row with no set, both rows get a new set, or
     * 0 if dropOver. Dropped on a row in a set, the row joins it, or leaves any set if dropOver.
     * Dropped between rows, it joins their set when both neighbours share one (e.g. 2 and 2), else
     * it gets 0. The state is always cleared and the list refreshed, even when the adapter's move
     * set is above 0.
     */
    void checkResult(){

        if (mAdapter.getMoveSet() <= 0) {
            if (readyToDrop) {
                //бросили на строку которая есть в сете
                //проверка на установку первого или к существующему сету
                int targetSet = (int) targetHolder.itemView.findViewById(R.id.item_border).getTag();

                if (targetSet <= 0) {
                    //targetPosition не в сете, или сет вытащен, создаем новый сет

                    //проверка на перетаскивание на опорный сет
                    int newSet = dropOver ? 0 : getNewSet();
                    addToSet(currentCid, newSet);
                    addToSet(targetCid, newSet);
                } else {
                    //добавляем перемещаемый элемент в существующий сет
                    // или вытаскиваем его из сета

                    if (dropOver) {
                        addToSet(currentCid, 0);

                    } else addToSet(currentCid, targetSet);

                }

            } else {

                //обнуляем и добавляем в существующие сеты

                if (setAfrer == setBefore) {
                    addToSet(currentCid, setAfrer);
                } else
                    addToSet(currentCid, 0);

            }
        }


        clearParam();
        mAdapter.refreshList();


    }

    /**
     * Opens the database for each call and writes the set number as text to the calendar row whose
     * _id equals cid; a null cid writes nothing.
     */
    void addToSet(String cid, int set){

        if (cid != null) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(ScrollingActivity.mctx);
            SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("superset", String.valueOf(set));
            String table = "calendar"; // таблица
            String where = "_id = ?"; // столбцы для условия
            String[] whereArgs = new String[]{cid}; // значения для условия
            database.update(table, values, where, whereArgs);
            values.clear();
            database.close();
        }

    }

    /**
     * Returns the smallest number from 0 to 9 not used in the map; with 0, 1 and 2 in use it
     * returns 3, and with all ten in use it falls back to 0.
     */
    int getNewSet(){
        int newSet = 0;
        for (int i=0;i<10;i++ ){
            if (!superSetModel.containsValue(i)){
                newSet = i; break;
            }
        }
        return newSet;
    }

    /**
     * Writes currentSet to the row whose _id equals currentPosition and targetSet to the row whose
     * _id equals targetPosition, each only when that number is above 0, then clears state and
     * refreshes.
     */
    void completeAction(int currentPosition, int targetPosition,int  currentSet, int targetSet, int setAfrer, int setBefore){
        DataBaseHelper dataBaseHelper = new DataBaseHelper(ScrollingActivity.mctx);
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        int adapterPos = currentHolder!=null?currentHolder.getAdapterPosition():-1;

        if (currentPosition > 0) {
            values.put("superset", String.valueOf(currentSet));
            String table = "calendar"; // таблица
            String where = "_id = ?"; // столбцы для условия
            String idtoupdate = String.valueOf(currentPosition);
            String[] whereArgs = new String[]{idtoupdate};
            database.update(table, values, where, whereArgs);
            values.clear();
        }
        if (targetPosition > 0) {
            values.put("superset", String.valueOf(targetSet));
            String table = "calendar"; // таблица
            String where = "_id = ?"; // столбцы для условия
            String idtoupdate = String.valueOf(targetPosition);
            String[] whereArgs = new String[]{idtoupdate};
            database.update(table, values, where, whereArgs);
            values.clear();
        }


        database.close();


        clearParam();
        mAdapter.refreshList();
    }

    /**
     * Resets the state of one drag; oldHolder, oldBack, nowBack and superSetModel are kept.
     */
    void clearParam(){
        startPositionWhenMove = 0;
        mOrderChanged = false;
        start_positionY=0;
        targetHolder=null;
        currentHolder=null;
        readyToDrop=false;
        dropOver = false;
        currentPosition=-1;
        currentSet=-1;
        setAfrer = -1;
        setBefore = -1;
        currentCid = "";
        targetCid="";

    }



}
