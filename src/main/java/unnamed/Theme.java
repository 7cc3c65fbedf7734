/*
 * Holds four-entry colour tables, one entry per theme, and twelve public colour fields picked from
 * some of them by themeIndex.
 */
package unnamed;

public final class Theme {

	/**
	 * Must stay within 0 to 3, since every table has four entries; any other value makes
	 * applyTheme throw ArrayIndexOutOfBoundsException.
	 */
	public static byte themeIndex = 0;
	
	public static int[] bgColors = { 
		0x27AEFC, 
		0x462878,  
		0xEA8021, 
		0x808080 
	};
	
	private static int[] altBgColors = { 
		0x7CC9FF, 
		0xAA64FA, 
		0xF3B172, 
		0xC0C0C0 
	};
	
	public static int[] textColors = { 
		0xDEF2FE, 
		0xE6DCFA, 
		0xFFF9E5, 
		0xF3F3F3 
	};
	
	public static int[] borderColors = { 
		0xD4EAF9, 
		0x7864A0, 
		0xFAE8DD, 
		0xE7E7E7 
	};
	
	public static int[] highlightColors = { 
		0xF4E8A4, 
		0xAB82FF, 
		0xFF8C69,
		0x969696 
	};
	
	public static int[] dividerColors = { 
		0xBBBBBB,
		0x777777, 
		0x777777, 
		0x777777 
	};
	
	public static int[] shadowColors = { 
		0xF4E8A4, 
		0xFFBEAADC, 
		0xFFDA97,
		0xF4E8A4 
	};
	
	private static int[] altTextColors = { 
		0xEE71BDE1, 
		0xEEE6DCF0, 
		0xEEFAE8DD, 
		0xE7E7E7 
	};
	
	private static int[] altHighlightColors = { 
		0x55003300, 
		0xFF503296, 
		0xFFFFFFFF, 
		0xFFF8F8F8 
	};
	
	private static int[] altShadowColors = { 
		0xFFFFFF, 
		0xFFFFFF,
		0,
		0 
	};
	
	private static int[] altBorderColors = new int[4];
	
	private static int[] altDividerColors = { 
		0xFFBBBBBB, 
		0xFF503296, 
		0xFFBBBBBB, 
		0xFF777777 
	};
	
	public static int[] selectedBgColors = { 
		0xDEF2FE, 
		0x321E64, 
		0xEA8021, 
		0xF3F3F3 
	};
	
	public static int[] selectedTextColors = { 
		0x00559F, 
		0x00559F, 
		0x00559F, 
		0 
	};
	
	public static int[] selectedBorderColors = new int[4]; 
	
	private static int[] buttonBgColors = { 
		0x00559F, 
		0xFFFFFF,
		0,
		0 
	};
	
	private static int[] buttonTextColors = { 
		0,
		0xFFFFFF,
		0,
		0 
	};
	
	private static int[] buttonBorderColors = { 
		0xFFFFFF, 
		0xE6DCFA, 
		0xFFFFFF, 
		0xFFFFFF 
	};
	
	private static int[] scrollColors = { 
		0x5E5F60, 
		0x5E5F60, 
		0x979590, 
		0xC0C0C0 
	};
	
	private static int[] hintColors = { 
		0xFFFFFF, 
		0xE6DCFA, 
		0xFFFFFF, 
		0xFFFFFF 
	};
	
	private static int[] shadowAlphaColors = { 
		0x0E6A9730,
		0,
		0,
		0 
	};
	
	/**
	 * Each field takes the private table at the same position in this list, for example
	 * borderColor reads altHighlightColors and scrollColor reads hintColors.
	 */
	public static int bgColor = altBgColors[themeIndex],
						textColor = altTextColors[themeIndex],
						borderColor = altHighlightColors[themeIndex],
						shadowColor = altShadowColors[themeIndex],
						altBgColor = altBorderColors[themeIndex],
						altTextColor = altDividerColors[themeIndex],
						altBorderColor = buttonBgColors[themeIndex],
						altShadowColor = buttonTextColors[themeIndex],
						selectedBgColor = buttonBorderColors[themeIndex],
						selectedTextColor = scrollColors[themeIndex],
						scrollColor = hintColors[themeIndex],
						shadowAlpha = shadowAlphaColors[themeIndex];
	
	/**
	 * Call this after changing themeIndex, because the fields hold copied values and do not follow
	 * the index on their own.
	 */
	public static void applyTheme() {
		bgColor = altBgColors[themeIndex];
		textColor = altTextColors[themeIndex];
		borderColor = altHighlightColors[themeIndex];
		shadowColor = altShadowColors[themeIndex];
		altBgColor = altBorderColors[themeIndex];
		altTextColor = altDividerColors[themeIndex];
		altBorderColor = buttonBgColors[themeIndex];
		altShadowColor = buttonTextColors[themeIndex];
		selectedBgColor = buttonBorderColors[themeIndex];
		selectedTextColor = scrollColors[themeIndex];
		scrollColor = hintColors[themeIndex];
		shadowAlpha = shadowAlphaColors[themeIndex];
	}
	
}
