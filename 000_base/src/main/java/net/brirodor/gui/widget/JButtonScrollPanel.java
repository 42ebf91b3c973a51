package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Shows a wide component, such as a tool bar, in one line. When the line is too narrow, arrow
 * buttons at both ends scroll the component sideways.
 */
public class JButtonScrollPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The distance of one scroll step in pixels.
	 */
	private static final int STEP = 48;

	private final JComponent content;
	private final JViewport viewport = new JViewport();
	private final BasicArrowButton leftButton = new BasicArrowButton(SwingConstants.WEST);
	private final BasicArrowButton rightButton = new BasicArrowButton(SwingConstants.EAST);

	/**
	 * @param pContent the component to show.
	 */
	public JButtonScrollPanel(JComponent pContent) {
		super(new BorderLayout());
		content = pContent;
		viewport.setView(pContent);
		add(leftButton, BorderLayout.WEST);
		add(viewport, BorderLayout.CENTER);
		add(rightButton, BorderLayout.EAST);
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				scrollBy(-STEP);
			}
		});
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				scrollBy(STEP);
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent pEvent) {
				updateButtons();
			}
		});
		updateButtons();
	}

	@Override
	public Dimension getPreferredSize() {
		return content.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, content.getPreferredSize().height);
	}

	private void scrollBy(int pDelta) {
		final int lMaxX = Math.max(0, content.getPreferredSize().width - viewport.getExtentSize().width);
		final int lX = Math.max(0, Math.min(lMaxX, viewport.getViewPosition().x + pDelta));
		viewport.setViewPosition(new Point(lX, 0));
		updateButtons();
	}

	/**
	 * Shows the arrow buttons only while the content is wider than the panel.
	 */
	private void updateButtons() {
		final boolean lTooWide = content.getPreferredSize().width > getWidth();
		if (leftButton.isVisible() != lTooWide) {
			leftButton.setVisible(lTooWide);
			rightButton.setVisible(lTooWide);
			if (!lTooWide) {
				viewport.setViewPosition(new Point(0, 0));
			}
			revalidate();
		}
		if (lTooWide) {
			final int lX = viewport.getViewPosition().x;
			leftButton.setEnabled(lX > 0);
			rightButton.setEnabled(lX + viewport.getExtentSize().width < content.getPreferredSize().width);
		}
	}
}
