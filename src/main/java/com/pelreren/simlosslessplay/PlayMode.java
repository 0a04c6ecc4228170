package com.pelreren.simlosslessplay;

/**
 * Playback modes, each paired with a display label that getLabel returns.
 */
public enum PlayMode {
	Normal("\u041d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u044b\u0439"),
	Loop("\u0426\u0438\u0440\u043a\u0443\u043b\u044f\u0446\u0438\u044f"),
	Single("\u041f\u043e\u0432\u0442\u043e\u0440 \u043f\u0435\u0441\u043d\u0438"),
	Shuffle("\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u044b\u0439"); // Random
	
	/**
	 * Set once by the constructor and returned unchanged by getLabel.
	 */
	private String label;
    private PlayMode(String label)
    {
		this.label=label;
    }
    
    public String getLabel() 
    {
    	return this.label;
    }
}
