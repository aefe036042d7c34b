/*
 * Metal theme whose colors and fonts can each be replaced at run time and saved to or loaded from
 * a properties file. One shared instance exists, and on first use it reads the file named current
 * in the themes directory if that file exists. Each value lives in a field seeded from the
 * DefaultMetalTheme default and is returned by the matching override, so the setters change what
 * the theme reports. installTheme then re-sets the look and feel. save and load must agree on the
 * key names and formats: colors as decimal RGB integers, fonts as name, style and size.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.util.rcp.ColorUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class CustomMetalTheme extends DefaultMetalTheme
{
   private static CustomMetalTheme instance;
   
   private static Configuration options;
   
   static
   {
      options = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui.themes");
   }
   
   /**
    * Instance field initializers run before this body even though they are declared further down.
    * The defaults are therefore in place first, and load overrides them.
    */
   private CustomMetalTheme()
   {
      // getThemesDirectory may return null, and a File with a null parent is just the relative
      // path current in the working directory.
      File f = new File(getThemesDirectory(), "current");
      if(f.exists())
         load(f);
   }
   
   
   public static CustomMetalTheme getInstance()
   {
      // Created on the first call, which is also when the saved theme file is read.
      if(instance == null)
      {
         instance = new CustomMetalTheme();
      }
      return instance;
   }
   
   public void installTheme()
   {
      try
      {
         // Setting the current look and feel again makes UIManager rebuild its defaults; any
         // failure is only printed.
         UIManager.setLookAndFeel(UIManager.getLookAndFeel());
      }catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Each color and font field starts as the superclass value, and its setter wraps the new value
    * in a UIResource, so Swing treats it as a theme default rather than a value set on one
    * component.
    */
   private ColorUIResource m_primary1 = super.getPrimary1();
   
   public void setPrimaryColor1(Color col)
   {
      m_primary1 = new ColorUIResource(col);
   }
   
   public ColorUIResource getPrimary1()
   {
      return m_primary1;
   }
   
   
   private ColorUIResource m_primary2 = super.getPrimary2();
   
   public void setPrimaryColor2(Color col)
   {
      m_primary2 = new ColorUIResource(col);
   }
   
   public ColorUIResource getPrimary2()
   {
      return m_primary2;
   }
   
   
   private ColorUIResource m_primary3 = super.getPrimary3();
   
   public void setPrimaryColor3(Color col)
   {
      m_primary3 = new ColorUIResource(col);
   }
   
   public ColorUIResource getPrimary3()
   {
      return m_primary3;
   }
   
   
   private ColorUIResource m_secondary1 = super.getSecondary1();
   
   public void setSecondaryColor1(Color col)
   {
      m_secondary1 = new ColorUIResource(col);
   }
   
   public ColorUIResource getSecondary1()
   {
      return m_secondary1;
   }
   
   private ColorUIResource m_secondary2 = super.getSecondary2();
   
   public void setSecondaryColor2(Color col)
   {
      m_secondary2 = new ColorUIResource(col);
   }
   
   public ColorUIResource getSecondary2()
   {
      return m_secondary2;
   }
   
   
   private ColorUIResource m_secondary3 = super.getSecondary3();
   
   public void setSecondaryColor3(Color col)
   {
      m_secondary3 = new ColorUIResource(col);
   }
   
   public ColorUIResource getSecondary3()
   {
      return m_secondary3;
   }
   
   
   private ColorUIResource m_controlColor = super.getControl();
   
   public void setControlColor(Color col)
   {
      m_controlColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getControl()
   {
      return m_controlColor;
   }
   
   
   private ColorUIResource m_controlTextColor = super.getControlTextColor();
   
   public void setControlTextColor(Color col)
   {
      m_controlTextColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getControlTextColor()
   {
      // A null field is replaced by black once, and that black is kept afterwards.
      if(m_controlTextColor == null)
         m_controlTextColor = new ColorUIResource(Color.black);
      return m_controlTextColor;
   }
   
   
   private ColorUIResource m_blackColor = super.getBlack();
   
   public void setBlackColor(Color col)
   {
      m_blackColor = new ColorUIResource(col);
   }
   
   protected ColorUIResource getBlack()
   {
      return m_blackColor;
   }
   
   
   private ColorUIResource m_whiteColor = super.getWhite();
   public void setWhiteColor(Color col)
   {
      m_whiteColor = new ColorUIResource(col);
   }

   protected ColorUIResource getWhite()
   {
      return m_whiteColor;
   }
   
   private ColorUIResource m_menuColor = super.getMenuBackground();
   
   public void setMenuColor(Color col)
   {
      m_menuColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getMenuBackground()
   {
      return m_menuColor;
   }
   
   
   private ColorUIResource m_menuTextColor = super.getMenuForeground();
   
   public void setMenuTextColor(Color col)
   {
      m_menuTextColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getMenuForeground()
   {
      return m_menuTextColor;
   }
   
   private ColorUIResource m_menuSelectedTextColor = super.getMenuSelectedForeground();
   /**
    * Has no seed: it stays null until setSelectedMenuColor is called, and until then the getter
    * falls back to the superclass value.
    */
   private ColorUIResource m_menuSelectedColor;
   
   public void setSelectedMenuTextColor(Color col)
   {
      m_menuSelectedTextColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getMenuSelectedForeground()
   {
      return m_menuSelectedTextColor;
   }
   
   public void setSelectedMenuColor(Color col)
   {
      m_menuSelectedColor = new ColorUIResource(col);
   }
   
   public ColorUIResource getMenuSelectedBackground()
   {
      if(m_menuSelectedColor == null)
         return super.getMenuSelectedBackground();
      return m_menuSelectedColor;
   }
   
   private ColorUIResource m_disabledMenuTextColor = super.getMenuDisabledForeground();
   
   public void setDisabledMenuTextColor(Color col)
   {
      m_disabledMenuTextColor = new ColorUIResource(col);
   }

   public ColorUIResource getMenuDisabledForeground()
   {
      return m_disabledMenuTextColor;
   }
   
   
   private FontUIResource m_controlFont = super.getControlTextFont();
   
   public void setControlTextFont(Font font)
   {
      m_controlFont = new FontUIResource(font);
   }
   
   public FontUIResource getControlTextFont()
   {
      return m_controlFont;
   }
   
   private FontUIResource m_menuFont = super.getMenuTextFont();
   private FontUIResource m_userFont = super.getUserTextFont();
   
   public void setMenuTextFont(Font font)
   {
      m_menuFont = new FontUIResource(font);
   }
   
   public void setUserTextFont(Font font)
   {
      m_userFont = new FontUIResource(font);
   }
   
   public FontUIResource getMenuTextFont()
   {
      return m_menuFont;
   }
   
   public FontUIResource getUserTextFont()
   {
      return m_userFont;
   }
   
   private FontUIResource m_systemFont = super.getMenuTextFont();
   
   public void setSystemTextFont(Font font)
   {
      m_systemFont = new FontUIResource(font);
   }
   
   public FontUIResource getSystemTextFont()
   {
      return m_systemFont;
   }
   
   private FontUIResource m_windowFont = super.getMenuTextFont();
   
   public void setWindowTitleFont(Font font)
   {
      m_windowFont = new FontUIResource(font);
   }
   
   public FontUIResource getWindowTitleFont()
   {
      return m_windowFont;
   }
   
   public void save(File file)
   {
      try
      {
         FileOutputStream fout = new FileOutputStream(file);
         Properties p = new Properties();
         // Colors are stored as getRGB integers with alpha in the top byte, so opaque white is
         // saved as -1 and opaque black as -16777216.
         p.setProperty("PRIMARY_COLOR_1", ""+getPrimary1().getRGB());
         p.setProperty("PRIMARY_COLOR_2", ""+getPrimary2().getRGB());
         p.setProperty("PRIMARY_COLOR_3", ""+getPrimary3().getRGB());
         p.setProperty("SECONDARY_COLOR_1", ""+getSecondary1().getRGB());
         p.setProperty("SECONDARY_COLOR_2", ""+getSecondary2().getRGB());
         p.setProperty("SECONDARY_COLOR_3", ""+getSecondary3().getRGB());
         p.setProperty("WHITE_COLOR", ""+getWhite().getRGB());
         p.setProperty("BLACK_COLOR", ""+getBlack().getRGB());
         p.setProperty("CONTROL_COLOR", ""+getControl().getRGB());
         p.setProperty("CONTROL_TEXT_COLOR", ""+getControlTextColor().getRGB());
         p.setProperty("MENU_COLOR", ""+getMenuBackground().getRGB());
         p.setProperty("MENU_TEXT_COLOR", ""+getMenuForeground().getRGB());
         p.setProperty("DISABLED_MENU_COLOR", ""+getMenuDisabledForeground().getRGB());
         Font f = getMenuTextFont();
         // The font format is name,style,size, so a bold 12-point Dialog font becomes Dialog,1,12,
         // which createFont later splits on the commas.
         p.setProperty("MENU_FONT", f.getName()+","+f.getStyle()+","+f.getSize());
         f = getControlTextFont();
         p.setProperty("CONTROL_FONT", f.getName()+","+f.getStyle()+","+f.getSize());
         f = getSystemTextFont();
         p.setProperty("SYSTEM_FONT", f.getName()+","+f.getStyle()+","+f.getSize());
         f = getWindowTitleFont();
         p.setProperty("WINDOW_TITLE_FONT", f.getName()+","+f.getStyle()+","+f.getSize());
         f = getUserTextFont();
         p.setProperty("USER_TEXT_FONT", f.getName()+","+f.getStyle()+","+f.getSize());
         p.store(fout, "");
         fout.close();
      }catch(Exception ex)
      {
         // Any I/O failure is printed, not thrown, so callers cannot tell whether the file was
         // written.
         ex.printStackTrace();
      }
   }
   
   /**
    * Reads a file in the format save writes and applies each value through its setter; this
    * changes only the stored values.
    */
   public void load(File file)
   {
      try
      {
         FileInputStream fin = new FileInputStream(file);
         Properties p = new Properties();
         p.load(fin);
         fin.close();
         // new Color(int) ignores the top byte, so a saved -1 loads as opaque white (255, 255,
         // 255).
         setPrimaryColor1(new Color(Integer.parseInt(p.getProperty("PRIMARY_COLOR_1"))));
         setPrimaryColor2(new Color(Integer.parseInt(p.getProperty("PRIMARY_COLOR_2"))));
         setPrimaryColor3(new Color(Integer.parseInt(p.getProperty("PRIMARY_COLOR_3"))));
         setSecondaryColor1(new Color(Integer.parseInt(p.getProperty("SECONDARY_COLOR_1"))));
         setSecondaryColor2(new Color(Integer.parseInt(p.getProperty("SECONDARY_COLOR_2"))));
         setSecondaryColor3(new Color(Integer.parseInt(p.getProperty("SECONDARY_COLOR_3"))));
         setWhiteColor(new Color(Integer.parseInt(p.getProperty("WHITE_COLOR"))));
         setBlackColor(new Color(Integer.parseInt(p.getProperty("BLACK_COLOR"))));
         setControlColor(new Color(Integer.parseInt(p.getProperty("CONTROL_COLOR"))));
         setControlTextColor(new Color(Integer.parseInt(p.getProperty("CONTROL_TEXT_COLOR"))));
         setMenuColor(new Color(Integer.parseInt(p.getProperty("MENU_COLOR"))));
         setMenuTextColor(new Color(Integer.parseInt(p.getProperty("MENU_TEXT_COLOR"))));
         setDisabledMenuTextColor(new Color(Integer.parseInt(p.getProperty("DISABLED_MENU_COLOR"))));
         setMenuTextFont(createFont(p.getProperty("MENU_FONT")));
         setSystemTextFont(createFont(p.getProperty("SYSTEM_FONT")));
         setControlTextFont(createFont(p.getProperty("CONTROL_FONT")));
         setWindowTitleFont(createFont(p.getProperty("WINDOW_TITLE_FONT")));
         // Only this font key is optional, so files without it still load fully; the other four
         // font keys must be present.
         String prop = p.getProperty("USER_TEXT_FONT");
         if(prop != null)
            setUserTextFont(createFont(prop));
      }catch(Exception ex)
      {
         // Reached on unreadable files, missing keys (parseInt(null) throws) or malformed numbers.
         // Setters that ran before the failure keep their new values, and the rest keep their old
         // ones.
         ex.printStackTrace();
      }
   }
   
   public ColorUIResource getInactiveSystemTextColor()
   {
      // Recomputed on each call from the current control text color, so it follows later
      // setControlTextColor calls.
      return new ColorUIResource(ColorUtilities.brigther(getControlTextColor(), 90));
   }
   
   private Font createFont(String sf)
   {
      // Expects exactly three comma-separated tokens. A null string, a missing token or a font
      // name containing a comma throws here, and load catches it.
      StringTokenizer tk = new StringTokenizer(sf, ",");
      return new Font(tk.nextToken(), Integer.parseInt(tk.nextToken()), Integer.parseInt(tk.nextToken()));
   }
   
   /**
    * Resolves the directory holding the classpath resource themes/current. Returns null when the
    * resource is missing or is no plain file, such as an entry inside a jar, or on
    * URISyntaxException.
    */
   static File getThemesDirectory()
   {
      File dir = null;
      ClassLoader loader = CustomMetalTheme.class.getClassLoader();
      // Found through the class loader, so the directory is wherever themes/current sits on the
      // classpath.
      URL url = loader.getResource("themes/current");
      if(url == null || !"file".equals(url.getProtocol()))
         return null;
      try
      {
         // Going through toURI and File(URI) decodes escapes such as %20, so directory names with
         // spaces resolve.
         File file = new File(url.toURI());
         dir = file.getParentFile();
      }
      catch(URISyntaxException ex)
      {
         // On this failure dir stays null, the same result as a missing resource.
         ex.printStackTrace();
      }
      return dir;
   }
}
