package cyvofen.biometric;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This component can display a biometric image
 */
public class JBiometricPanel extends JComponent
{
	/**
	 * STRECH fills both axes and may distort the image. STRECH_PROPORTIONAL fits the whole image
	 * inside the area. STRECH_PROPORTIONAL_CLIP fills the area and lets the overflow be clipped.
	 */
	public enum DisplayMode
	{
		CENTER,
		STRECH,
		STRECH_PROPORTIONAL_CLIP,
		STRECH_PROPORTIONAL
	};

	private static final long serialVersionUID = -3036214274615373055L;

	private Image image;
	/**
	 * One-element holder so the static paintBuffer can replace the scaled copy. It must be cleared
	 * whenever the image changes, because the cache is checked only by size.
	 */
	private Image[] cachedImage = new Image[1];

	private BiometricTemplateStruct templateStruct;
	private BiometricTemplate template;

	private DisplayMode mode;

	/**
	 * Default constructor creates a panel with proportionally scaled background
	 * image.
	 */
	public JBiometricPanel()
	{
		this(DisplayMode.STRECH_PROPORTIONAL);
	}

	/**
	 * Constructs this panel with the given display mode
	 * @param mode The given display mode
	 */
	public JBiometricPanel(DisplayMode mode)
	{
		setDisplayMode(mode);
	}

	/**
	 * Sets the image for this component using an icon
	 * @param icon The icon
	 */
	public void setIcon(Icon icon)
	{
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(this, image.createGraphics(), 0, 0);

		setImage(image);
	}

	/**
	 * Sets the image for this component
	 * @param image The image; can be of any format supported by the AWT Toolkit
	 */
	public void setImage(Image image)
	{
		synchronized (this)
		{
			Image oldImage = this.image;
			BiometricTemplate oldTemplate = template;

			this.image = image;
			// Drops the scaled copy; otherwise the old picture would keep being drawn while the
			// display size stays the same.
			cachedImage[0] = null;

			// Setting an image also removes any template overlay.
			templateStruct = null;
			template = null;

			if (oldImage != this.image)
				firePropertyChange("image", oldImage, this.image);

			// Both fields were just cleared, so the reported new value is null.
			if (oldTemplate != template)
				firePropertyChange("template", oldTemplate, templateStruct);

			// Image.getWidth(null) returns -1 while the size is not yet known, and that value ends
			// up in the preferred size.
			if (image != null)
				setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
			else
				setPreferredSize(new Dimension(0, 0));
		}

		repaint();
	}

	/**
	 * Gets the current image for this component
	 * @return The image or null if none has been set
	 */
	public Image getImage()
	{
		return image;
	}

	/**
	 * Gets the current template for this component
	 * @return The Template or null if none has been set
	 */
	public BiometricTemplate getTemplate()
	{
		return template;
	}

	/**
	 * Sets the template for this component.
	 * @param template The biometric template
	 */
	public void setTemplate(BiometricTemplate template)
	{
		setTemplate(template, 0);
	}

	/**
	 * Sets the template for this component.
	 * @param template The biometric template
	 * @param templateIndex The index of the template structure to display
	 */
	private void setTemplate(BiometricTemplate template, int templateIndex)
	{
		synchronized (this)
		{
			BiometricTemplateStruct struct = null;

			// The template is converted to JSON on every call and the first structure is shown; an
			// empty conversion result throws ArrayIndexOutOfBoundsException here.
			if (template != null)
				struct = BiometricTemplateStruct.create(template)[templateIndex];

			BiometricTemplate oldTemplate = this.template;

			this.template = template;
			this.templateStruct = struct;

			if (oldTemplate != this.template)
				firePropertyChange("template", oldTemplate, this.template);
		}

		repaint();
	}

	/**
	 * Gets the current display mode for this component
	 * @return The display mode
	 */
	public DisplayMode getDisplayMode()
	{
		return mode;
	}

	/**
	 * Sets the display mode for this component
	 * @param mode The display mode
	 */
	public void setDisplayMode(DisplayMode mode)
	{
		// A null mode is rejected before any state changes.
		if (mode == null)
			throw new NullPointerException();

		synchronized (this)
		{
			DisplayMode oldMode = this.mode;

			this.mode = mode;

			if (this.mode != oldMode)
				firePropertyChange("displayMode", oldMode, this.mode);
		}

		repaint();
	}

	protected static void paintBuffer(
			Graphics2D g,
			DisplayMode mode,
			Image image,
			BiometricTemplateStruct template,
			int offX,
			int offY,
			int availWidth,
			int availHeight)
	{
		paintBuffer(g, mode, image, template, offX, offY, availWidth, availHeight, null, null);
	}

	protected static void paintBuffer(
			Graphics2D g,
			DisplayMode mode,
			Image image,
			BiometricTemplateStruct template,
			int offX,
			int offY,
			int availWidth,
			int availHeight,
			Image[] cache,
			ImageObserver observer)
	{
		// These are -1 while the image is still loading; the size check below then skips drawing.
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		int displayWidth;
		int displayHeight;

		switch (mode)
		{
		case CENTER:
			displayWidth = imageWidth;
			displayHeight = imageHeight;
			break;

		case STRECH:
			displayWidth = availWidth;
			displayHeight = availHeight;
			break;

		default:
			// Example: a 400x300 area and a 200x200 image give px=2 and py=1.5. PROPORTIONAL uses
			// 1.5 for 300x300, CLIP uses 2 for 400x400.
			double px = (double) availWidth / (double) imageWidth;
			double py = (double) availHeight / (double) imageHeight;

			double p;

			if (mode == DisplayMode.STRECH_PROPORTIONAL_CLIP)
				p = Math.max(px, py);
			else
				p = Math.min(px, py);

			displayWidth = (int) (p * imageWidth);
			displayHeight = (int) (p * imageHeight);

			break;
		}

		// Also avoids getScaledInstance with a zero size, which throws IllegalArgumentException.
		if ((displayWidth <= 0) || (displayHeight <= 0))
			return;

		// Centers the image. The offset goes negative when the image is larger than the area, e.g.
		// (300-400)/2 = -50, so the overflow is split evenly on both sides.
		int x = (availWidth - displayWidth) / 2 + offX;
		int y = (availHeight - displayHeight) / 2 + offY;

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		if (cache != null)
		{
			Image cachedImage = cache[0];

			// Rescales only when the target size changes, so repaints at the same size reuse the
			// scaled copy.
			boolean makeCache = (cachedImage == null)? true :
					(cachedImage.getWidth(null) != displayWidth) || (cachedImage.getHeight(null) != displayHeight);

			if (makeCache)
			{
				cachedImage = image.getScaledInstance(displayWidth, displayHeight, Image.SCALE_FAST);
				cache[0] = cachedImage;
			}

			g.drawImage(cachedImage, x, y, observer);
		}

		else
			g.drawImage(image, x, y, displayWidth, displayHeight, observer);

		if (template != null)
		{
			Object aliasHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Example: a 300-pixel shorter side gives a dot of 5, a stroke of 3 and a line of 10.
			// Below 120 pixels the dot stays at 2.
			int minutiaSize = Math.max(2, Math.min(displayWidth, displayHeight) / 60);
			int lineWidth = Math.max(1, minutiaSize * 2 / 3);
			int lineLen = (int) (2.0f * minutiaSize);

			g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

			for (BiometricTemplateStruct.Minutia minutia : template.minutiae)
			{
				// Template coordinates are in source image pixels. Multiplying before dividing
				// keeps integer precision.
				int minX = (minutia.x * displayWidth / image.getWidth(null)) + x;
				int minY = (minutia.y * displayHeight / image.getHeight(null)) + y;

				// Type 1 is yellow, type 2 green, and everything else red, including the default
				// type 0.
				switch (minutia.type)
				{
				case 1: g.setColor(Color.YELLOW); break;
				case 2: g.setColor(Color.GREEN); break;
				default: g.setColor(Color.RED); break;
				}

				// The angle is in degrees. Y is subtracted because screen y grows downward, so
				// angles run counterclockwise.
				g.drawLine(minX,
						minY,
						minX + (int) (lineLen * Math.cos(minutia.angle * Math.PI / 180.0)),
						minY - (int) (lineLen * Math.sin(minutia.angle * Math.PI / 180.0)));

				// The dot is drawn in a darker shade of the line color.
				g.setColor(g.getColor().darker());

				g.fillOval(minX - minutiaSize / 2, minY - minutiaSize / 2, minutiaSize, minutiaSize);
			}

			// Restores the caller's antialiasing hint.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aliasHint);
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;

		super.paintComponent(g2D);

		// Background
		g2D.setColor(getBackground());
		// The background is filled even when there is no image to draw.
		g2D.fillRect(0, 0, getWidth(), getHeight());

		if (image == null)
			return;

		Insets insets = getInsets();

		// Insets are excluded from the area, and their left and top values are passed as the
		// drawing offset.
		int availWidth = getWidth() - insets.left - insets.right;
		int availHeight = getHeight() - insets.top - insets.bottom;

		paintBuffer(g2D, mode, image, templateStruct, insets.left, insets.top, availWidth, availHeight, cachedImage, this);
	}
}
