package com.gemmyplanet.bj.midp.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in: a small working replacement of the maker's word-wrapping text box, whose library is
 * not available. It wraps a text at a pixel width (at spaces, anywhere in CJK text, hard breaks
 * for words that are too long, '\n' forces a break) and draws a window of the wrapped lines.
 */
public class TextBox {
	private String text;
	private Font font;
	private int color;
	private int wrapWidth = Integer.MIN_VALUE;
	/** Start and end (exclusive) offset in text of each wrapped line. */
	private int[] starts;
	private int[] ends;
	private int count;

	/**
	 * @param maxLines initial line capacity (grows when needed)
	 * @param color text colour, set by draw itself
	 */
	public TextBox(int maxLines, StringBuffer text, Font font, int color) {
		StringBuffer sb = new StringBuffer();
		String s = text == null ? "" : text.toString();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '\r') {
				sb.append(s.charAt(i));
			}
		}
		this.text = sb.toString();
		this.font = font != null ? font : Font.getDefaultFont();
		this.color = color;
		starts = new int[maxLines > 0 ? maxLines : 1];
		ends = new int[starts.length];
	}

	/** Wraps the text at once at this width in pixels; every line keeps at least one character. */
	public void setWidth(int width) {
		wrapWidth = width;
		count = 0;
		int len = text.length();
		int pos = 0;
		while (pos < len) {
			int w = 0;
			int breakEnd = -1;
			int breakNext = -1;
			int i = pos;
			while (i < len) {
				char c = text.charAt(i);
				if (c == '\n') {
					break;
				}
				if (i > pos && (c == ' ' || c >= 0x2e80)) {
					// A line may end before a space (which is dropped) or before a CJK character.
					breakEnd = i;
					breakNext = c == ' ' ? i + 1 : i;
				}
				int cw = font.charWidth(c);
				if (w + cw > width && i > pos) {
					break;
				}
				w += cw;
				i++;
			}
			if (i >= len || text.charAt(i) == '\n') {
				addLine(pos, i);
				pos = i + 1;
			} else if (text.charAt(i) == ' ' || breakEnd < 0) {
				// The line is full at a space, or the word is longer than the width: break here.
				addLine(pos, i);
				pos = i;
			} else {
				addLine(pos, breakEnd);
				pos = breakNext;
			}
			while (pos < len && text.charAt(pos) == ' ' && text.charAt(pos - 1) != '\n') {
				pos++;
			}
		}
	}

	private void addLine(int start, int end) {
		if (count == starts.length) {
			int[] s = new int[count * 2];
			int[] e = new int[count * 2];
			System.arraycopy(starts, 0, s, 0, count);
			System.arraycopy(ends, 0, e, 0, count);
			starts = s;
			ends = e;
		}
		starts[count] = start;
		ends[count] = end;
		count++;
	}

	/** Number of wrapped lines. */
	public int getLineCount() {
		return count;
	}

	/**
	 * Draws up to maxVisibleLines lines from firstLine, the first one's top at y, with lineGap extra
	 * pixels between lines. align 1 centres each line within width, anything else is left-aligned.
	 */
	public void draw(Graphics g, int x, int y, int width, int firstLine, int maxVisibleLines,
			int lineGap, int align) {
		if (width != wrapWidth) {
			setWidth(width);
		}
		g.setColor(color);
		g.setFont(font);
		if (firstLine < 0) {
			firstLine = 0;
		}
		int pitch = font.getHeight() + lineGap;
		for (int n = 0; n < maxVisibleLines && firstLine + n < count; n++) {
			int start = starts[firstLine + n];
			int len = ends[firstLine + n] - start;
			int lx = x;
			if (align == 1) {
				lx = x + (width - font.substringWidth(text, start, len)) / 2;
			}
			if (len > 0) {
				g.drawSubstring(text, start, len, lx, y + n * pitch, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
