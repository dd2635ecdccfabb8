package app.sysario.pro.stream

/** Kinds of dialog contents shown on the stream screen. */
internal sealed class DialogContents
