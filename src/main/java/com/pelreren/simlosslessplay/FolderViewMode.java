/*
 * Folder page view modes, each with a display label, with Explorer as DEFAULT.
 */
package com.pelreren.simlosslessplay;

import java.util.ArrayList;
import java.util.List;

public enum FolderViewMode
{
	/**
	 * The View Mode
	 */
	Explorer("\u0424\u0430\u0439\u043b\u043e\u0432\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440"),
		Flat("\u041f\u043b\u0438\u0442\u043a\u0430");
	
	
	public static final FolderViewMode DEFAULT=Explorer;
	/**
	 * Labels come back in declaration order, so a position in this list maps to the constant at
	 * the same index in values().
	 */
	public static List getDisplayNames() {
		List labels = new ArrayList();
		for (FolderViewMode viewMode : FolderViewMode.values())
		{
			labels.add(viewMode.label); 
		}
		return labels;
	}

	private String label="";
    private FolderViewMode(String label)
    {
		this.label=label;
    }
}
