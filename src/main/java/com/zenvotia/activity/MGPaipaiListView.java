/*
 * Tuan list variant that loads its first page with MSG_PAIPAI_GOOD_LIST and a tuan_tab=paipai
 * parameter, and refreshes by reloading that first page. It also holds a grid routine:
 * parseLinkArea splits a 0/1 grid into groups of cells joined up, down, left or right, using a
 * recursive depth-first flood fill that sets each visited cell to 0.
 */
package com.zenvotia.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvotia.api.MGApiConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MGPaipaiListView extends MGTuanListView {

	public MGPaipaiListView(Context context) {
		this(context, null);
	}

	public MGPaipaiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void refresh() {
		reqInitData();
	}

	@Override
	protected int getInitMsg() {
		return MGApiConst.MSG_PAIPAI_GOOD_LIST;
	}

	@Override
	protected Map<String, String> getParam() {
		Map<String, String> paipaiParam = new HashMap<String, String>();
		paipaiParam.put("tuan_tab", "paipai");
		return paipaiParam;
	}

	/**
	 * Returns one list per group, ordered by where each group's first cell is met scanning row by
	 * row; every nonzero cell of the caller's array ends at 0. Example: {{1,1,0},{0,0,1}} starts
	 * at (0,0), follows (0,1), and gives [(0,0),(0,1)], then [(1,2)].
	 */
	public ArrayList<ArrayList<Point>> parseLinkArea(int[][] area) {
		ArrayList<ArrayList<Point>> allLinkArea = new ArrayList<ArrayList<Point>>();

		for (int x = 0; x < area.length; x++) {
			int[] arrayRow = area[x];
			for (int y = 0; y < arrayRow.length; y++) {
				// Cells taken by an earlier group are 0 by now, so they return an empty list and
				// are skipped.
				ArrayList<Point> oneLinkArea = getLinkArea(new Point(x, y), area);
				if (oneLinkArea.size() != 0) {
					allLinkArea.add(oneLinkArea);
				}
			}
		}

		return allLinkArea;
	}

	private ArrayList<Point> getLinkArea(Point point, int[][] area) {
		ArrayList<Point> oneLink = new ArrayList<Point>();
		parseLinkArea(point, area, oneLink);
		return oneLink;
	}

	private void parseLinkArea(Point point, int[][] area, ArrayList<Point> oneLink) {

		// mX indexes the rows, mY the columns
		int xLen = area.length - 1;
		// Column bounds are taken from row 0, so every row is expected to be as long as the first.
		int yLen = area[0].length - 1;

		if (area[point.mX][point.mY] == 0) {
			return;
		}

		// Zeroing before recursing marks the cell visited, so a neighbour leading back here stops
		// at the check above and no cell is added twice.
		area[point.mX][point.mY] = 0;
		oneLink.add(point);

		// A start cell only needs to be nonzero, but a neighbour is followed only when it is
		// exactly 1; recursion depth grows with group size.
		if (point.mX + 1 <= xLen) {
			Point rightPoint = new Point(point.mX + 1, point.mY);
			if (1 == area[rightPoint.mX][rightPoint.mY]) {
				parseLinkArea(rightPoint, area, oneLink);
			}
		}

		if (point.mY + 1 <= yLen) {
			Point bottomPoint = new Point(point.mX, point.mY + 1);
			if (1 == area[bottomPoint.mX][bottomPoint.mY]) {
				parseLinkArea(bottomPoint, area, oneLink);
			}
		}

		if (point.mX - 1 >= 0) {
			Point leftPoint = new Point(point.mX - 1, point.mY);
			if (1 == area[leftPoint.mX][leftPoint.mY]) {
				parseLinkArea(leftPoint, area, oneLink);
			}
		}

		if (point.mY - 1 >= 0) {
			Point topPoint = new Point(point.mX, point.mY - 1);
			if (1 == area[topPoint.mX][topPoint.mY]) {
				parseLinkArea(topPoint, area, oneLink);
			}
		}
	}

	private static class Point {
		public Point(int x, int y) {
			this.mX = x;
			this.mY = y;
		}

		public int mX;
		public int mY;
	}

}
