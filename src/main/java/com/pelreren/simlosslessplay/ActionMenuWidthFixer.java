/*
 * Widens the action items a support ActionMenuView may show by reaching into its presenter through
 * reflection. limitMenuWidth reads the view's private presenter, sets its width limit to the
 * screen width in pixels with the strict flag, lifts the item limit to Integer.MAX_VALUE, and runs
 * initForMenu again so the presenter recomputes its sizes. It then reads the recomputed limits,
 * keeps the gap between total and action-item limit as the overflow button width, and writes a
 * reduced limit back. Any reflection exception is printed, and the presenter keeps whatever steps
 * had already run.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActionMenuWidthFixer {

	private Context context;
	private ActionMenuView menuView;
	/**
	 * -1 means not measured yet. The width is taken on the first call only, so later calls reuse
	 * it even if the limits change.
	 */
	private int overflowButtonWidth = -1;

	public ActionMenuWidthFixer(Context context, ActionMenuView menuView) {
		this.context = context;
		this.menuView = menuView;
	}

	public void limitMenuWidth() {
		try {
			Field field = ActionMenuView.class.getDeclaredField("mPresenter");
			field.setAccessible(true);
			Object tempObject = field.get(menuView);
			Class clazz = Class
					.forName("android.support.v7.widget.ActionMenuPresenter");

			Method method = clazz.getDeclaredMethod("setWidthLimit",
					new Class[] { Integer.TYPE, Boolean.TYPE });
			method.setAccessible(true);
			method.invoke(tempObject,
					new Object[] { Integer.valueOf(context.getResources().getDisplayMetrics().widthPixels),
							Boolean.valueOf(true) });

			method = clazz.getDeclaredMethod("setItemLimit",
					new Class[] { Integer.TYPE });
			method.setAccessible(true);
			method.invoke(tempObject, new Object[] { Integer.valueOf(Integer.MAX_VALUE) });

			method = clazz
					.getDeclaredMethod(
							"initForMenu",
							new Class[] { Context.class,
									android.support.v7.view.menu.MenuBuilder.class });
			method.setAccessible(true);
			// initForMenu runs after both setters so that the fields read below already reflect
			// the screen width.
			method.invoke(tempObject, new Object[] { context,
					menuView.getMenu() });

			field = clazz.getDeclaredField("mMinCellSize");
			field.setAccessible(true);
			int nMinCellSize = field.getInt(tempObject);
			String msg = "getMenu nMinCellSize " + nMinCellSize;

			field = clazz.getDeclaredField("mWidthLimit");
			field.setAccessible(true);
			int nWidthLimit = field.getInt(tempObject);
			msg = "getMenu nWidthLimit " + nWidthLimit;

			field = clazz.getDeclaredField("mActionItemWidthLimit");
			field.setAccessible(true);
			int nActionItemWidthLimit = field.getInt(tempObject);
			msg = "getMenu nActionItemWidthLimit " + nActionItemWidthLimit;

			if (overflowButtonWidth == -1) {
				overflowButtonWidth = nWidthLimit - nActionItemWidthLimit;
			}
			msg = "getMenu mOverflowButtonWidth " + overflowButtonWidth;

			if (overflowButtonWidth > 0) {
				// Example: width limit 1080 and minimum cell 112 give 9 cells and remainder 72, so
				// the cell size is 112 + 72 / 9 = 120. An overflow width of 100 then reserves 120,
				// which leaves 960.
				int nCellCount = nWidthLimit / nMinCellSize;
				int nRemainder = nWidthLimit % nMinCellSize;
				int nCellSize = nMinCellSize + nRemainder / nCellCount;
				msg = "getMenu cellSize " + nCellSize;

				// Reserve the overflow button width, at least one cell.
				nWidthLimit -= Math.max(overflowButtonWidth, nCellSize);
			}
			msg = "getMenu nActionItemWidthLimit+ " + nWidthLimit;

			// field still refers to mActionItemWidthLimit from the lookup above, so the reduced
			// value goes there and not into mWidthLimit.
			field.setInt(tempObject, nWidthLimit);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
