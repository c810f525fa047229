/*
 * Keeps a bounded list of snapshots whose first entry is the baseline. Registering copies the top
 * snapshot, changes one part and pushes the copy. Undo pops the top, compares the new top with it
 * part by part, calls the matching callback for each part that differs, then always calls redraw
 * once.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;

import com.selverel.haircolor.ColorData;

import java.util.ArrayList;

/**
 * A stack of UndoStates over a baseline. Each registered change copies the newest state and
 * changes one part of it; undo drops the newest state and restores only the parts that differ.
 */
public class UndoManager {

	public interface UndoFunctions {
		void undoHairstyles(UndoManager caller, HairstylesData data);

		void undoHairColor(UndoManager caller, ColorData data);

		void undoMakeup(UndoManager caller, MakeupData[] makeup, ProductRecord productRecord);

		void undoBlemish(UndoManager caller, Bitmap mask);

		void undoTeethWhiten(UndoManager caller, float amount);

		void undoEyeColor(UndoManager caller, String color, int alpha);

		void undoHairMesh(UndoManager caller, int id);

		void redraw(UndoManager caller);
	}

	final ArrayList<UndoState> mStates = new ArrayList<UndoState>();
	/**
	 * The number of undo steps kept above the baseline; push caps the list at mMaxDepth + 1.
	 */
	final int mMaxDepth;
	final UndoFunctions mFunctions;

	public UndoManager(int maxDepth, UndoFunctions functions) {
		mMaxDepth = maxDepth;
		mFunctions = functions;
		reset();
	}

	/** Leaves only a fresh baseline: no makeup, no hair change. */
	public void reset() {
		mStates.clear();
		mStates.add(new UndoState());
	}

	public boolean canUndo() {
		return mStates.size() > 1;
	}

	public void undo() {
		if (!canUndo())
			return;
		UndoState popped = mStates.remove(mStates.size() - 1);
		UndoState top = top();

		if (!top.isSameHairstyleData(popped))
			mFunctions.undoHairstyles(this, top.getHairstyleData());
		if (!top.isSameHairColorData(popped))
			mFunctions.undoHairColor(this, top.getHairColorData());
		// Makeup and product record are restored together, through one callback, when either of
		// them differs.
		if (!top.isSameMakeupData(popped) || !top.isSameProductRecord(popped))
			mFunctions.undoMakeup(this, top.getMakeupData(), top.getProductRecord());
		if (!top.isSameBlemishMask(popped))
			mFunctions.undoBlemish(this, top.getBlemishMask());
		if (!top.isSameTeethWhitenAmount(popped))
			mFunctions.undoTeethWhiten(this, top.getTeethWhitenAmount());
		if (!top.isSameEyeColor(popped))
			mFunctions.undoEyeColor(this, top.getEyeColorPath(), top.getEyeColorAlpha());
		if (!top.isSameHairMeshId(popped))
			mFunctions.undoHairMesh(this, top.getHairMeshId());

		mFunctions.redraw(this);
	}

	/** Records the makeup after a change; a change that leaves everything as it was is skipped. */
	public void registerNewMakeup(MakeupData[] makeup, ProductRecord record) {
		UndoState state = copyOfTop();
		state.setMakeupData(makeup);
		state.setProductRecord(record);
		// Compared with the state it was copied from, so a call that repeats the top's arrays and
		// record pushes nothing.
		if (state.isSameMakeupData(top()) && state.isSameProductRecord(top()))
			return;
		push(state);
	}

	public void registerNewHairMeshId() {
		UndoState state = copyOfTop();
		// The id grows by one on each call, so every call is its own step, and undoing it always
		// reports the previous id.
		state.setHairMeshId(top().getHairMeshId() + 1);
		push(state);
	}

	/** Drops the newest state without restoring anything. */
	public void removeLastUndo() {
		if (canUndo())
			mStates.remove(mStates.size() - 1);
	}

	private UndoState top() {
		return mStates.get(mStates.size() - 1);
	}

	private UndoState copyOfTop() {
		UndoState state = new UndoState();
		state.set(top());
		return state;
	}

	private void push(UndoState state) {
		// With maxDepth 3 the list holds at most four states, so a push onto four drops the
		// oldest. With maxDepth 0 each push replaces the baseline, and canUndo stays false.
		mStates.add(state);
		// The oldest state left becomes the baseline that cannot be undone.
		while (mStates.size() > mMaxDepth + 1)
			mStates.remove(0);
	}
}
