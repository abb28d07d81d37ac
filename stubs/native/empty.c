/* Stand-in for the native xlog libraries: XLog loads them by name; the Java stand-in does the work. */
