package com.lorririx.smart.library;

public final class R {

	public final static class attr {

	}

	public final static class id {
		public static int sysSurface = 0x7f030000;
	}

	public final static class layout {
		public static int storm_surface = 0x7f020000;
	}

}
