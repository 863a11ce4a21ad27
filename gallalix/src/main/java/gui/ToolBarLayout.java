package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the toolbars out left to right and wraps them onto further rows when
 * the panel is too narrow. The preferred height is the wrapped height for the
 * panel's current width.
 */
public class ToolBarLayout implements LayoutManager {

	public ToolBarLayout() {
	}

	/**
	 * A toolbar docked again is added with a constraint, which is ignored.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layout(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so the panel is never laid out smaller than its wrapped size.
		return layout(parent, false);
	}

	public void layoutContainer(Container parent) {
		layout(parent, true);
	}

	/**
	 * Places (if place is set) the visible components row by row and returns
	 * the size they take.
	 */
	private Dimension layout(Container parent, boolean place) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int x = 0, y = 0, rowHeight = 0, maxWidth = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = c.getPreferredSize();
				// x > 0 keeps a component wider than the panel on a row of its own. width > 0
				// keeps everything on one row while the panel has no width yet.
				if (x > 0 && width > 0 && x + d.width > width) {
					x = 0;
					y += rowHeight;
					rowHeight = 0;
				}
				if (place) {
					c.setBounds(insets.left + x, insets.top + y, d.width, d.height);
				}
				x += d.width;
				rowHeight = Math.max(rowHeight, d.height);
				// Example: widths 100, 80 and 60 in a 200-wide panel put 100 and 80 on the first
				// row (180) and 60 on the second, giving width 180.
				maxWidth = Math.max(maxWidth, x);
			}
			return new Dimension(maxWidth + insets.left + insets.right,
					y + rowHeight + insets.top + insets.bottom);
		}
	}
}
