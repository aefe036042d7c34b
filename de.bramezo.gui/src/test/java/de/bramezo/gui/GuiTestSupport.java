package de.bramezo.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Gives each gui test a visible frame, closes all windows after it, finds components and waits for
 * windows.
 */
public class GuiTestSupport
{
	protected JFrame frame;

	@BeforeEach
	void frame() throws Exception
	{
		onEdt(() -> {
			frame = new JFrame();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		onEdt(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
		});
	}

	public static <T> T find(Container root, Class<T> type, Predicate<T> p)
	{
		for(Component c : root.getComponents())
		{
			if(type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
			if(c instanceof Container)
			{
				T t = find((Container) c, type, p);
				if(t != null)
					return t;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getActionCommand()));
	}

	/**
	 * The first showing window holding a component of the type, waiting up to 5 s.
	 */
	public static Window waitForWindow(Class<?> content) throws Exception
	{
		for(int i = 0; i < 100; i++)
		{
			for(Window w : Window.getWindows())
			{
				if(w.isShowing() && (content.isInstance(w) || find(w, content, c -> true) != null))
					return w;
			}
			Thread.sleep(50);
		}
		fail("no window with " + content.getSimpleName());
		return null;
	}

	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Clicks later, for buttons that open a modal dialog.
	 */
	public static void clickLater(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}
}
