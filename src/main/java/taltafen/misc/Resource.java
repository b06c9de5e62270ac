package taltafen.misc;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import taltafen.data.SQLCategory;

/**
 *
 * Class containing resources for the ResourceBundle
 * such as labels, messages.
 *
 *  This class contains all the textual items which appear in the GUI (ie. menu,
 * buttons, hints, etc). This class uses a "resource bundle".  It
 * looks for files that has a name of the form
 *
 * VocResource_<Language iso code>.properties
 *
 * The resources file is a text file containing a list with
 * this format
 *
 *     CLASS_NAME.resourceKey = text
 *
 * Add a & in the text to indicate that the next character
 * should be underlined for keyboard shortcut.
 */

public class Resource {

    /** the labels read from the VocResource_<language>.properties file */
    public PropertyResourceBundle bundle;
    /** list of settings read from the "TaltaFen.ini" file */
    public Settings settings;
 	/** contains the list of all the listeners which requires notification
     * if the resource settings are changed (like the language for example) */
    public PropertyChangeSupport changes;
    /** false for normal applications, true for applets */
    public static boolean applet = false;
    /** whether the icons are loaded or skipped */
    public static boolean noImages = false;
    /**
     * Captured once on the first loadBundle call, so a later reload can restore the system locale
     * after Locale.setDefault has changed it.
     */
    private Locale defaultLocale;
    static Class taltafenClass;
    static Class awtTaltafenClass;

    /** Creates the resource bundle without an argument list for
     *  the loading of the setting */
    public Resource() {
        this(null);
	}

    /**
     * Settings must be loaded first, because loadBundle picks the language from the "Locale"
     * setting.
     */
    public Resource(String[] args) {
    	loadSettings(args);
        loadBundle();
    }

    /**
     * Reads the settings in this order: a file named by a leading "-SettingFile:" argument, else
     * ~/.TaltaFen.ini for applications, else the bundled TaltaFen.ini. Command-line options are
     * applied last, so they override every file. Any exception is only printed, which can leave
     * the settings partly loaded.
     */
    public void loadSettings(String[] args) {
        settings = new Settings();
        // Listeners registered here receive the events fired by setSetting.
        changes = new PropertyChangeSupport(settings);
        // Load settings
        try {
            InputStream in = null;
            boolean toLoadSections = false;
            // The prefix is 13 characters, so "-SettingFile:my.ini" opens "my.ini".
            if (args != null && args.length > 0 && args[0].startsWith("-SettingFile:"))
                in = openResource(args[0].substring(13));
            if (in == null && !isApplet()) {
                File userSettingFile = new File(System.getProperty("user.home") + File.separator + ".TaltaFen.ini");
                if (userSettingFile.exists())
                    in = new FileInputStream(userSettingFile);
            }
            if (in == null) {
                in = openResource("TaltaFen.ini");
                toLoadSections = true;
            }
            settings.load(in);
            in.close();
            // Only the bundled default file can pull in a second file named by its "SettingFile"
            // value, e.g. "Extra" loads "Extra.ini".
            if (!getString("SettingFile").equals("Default") && !getString("SettingFile").equals("TaltaFen") && toLoadSections) {
                in = openResource(getString("SettingFile") + ".ini");
                settings.load(in);
                in.close();
            }

            if (args != null) {
                // loop through the list of arguments and parse them into the table
                for (int index = 0; index < args.length; index++) {
                    // '=' takes precedence over ':', so "-Locale=fr:x" sets Locale to "fr:x".
                    // Arguments not starting with '-' are ignored.
                    int equalPos = args[index].indexOf('=');
                    if (equalPos == -1)
                        equalPos = args[index].indexOf(':');
                    if (equalPos != -1 && args[index].charAt(0) == '-')
                        settings.setSetting(args[index].substring(1, equalPos), args[index].substring(equalPos + 1));
                    else if (args[index].charAt(0) == '-') {
                        // A bare flag such as "-NoImages" is stored as "Yes", which isTrue
                        // accepts.
                        String key = args[index].substring(1);
                        settings.setSetting(key, "Yes");
                        if (key.equalsIgnoreCase("NoImages"))
                            noImages = true;
                    }
                }
            }
            if (isTrue("NoImages"))
                noImages = true;
            if (!getString("DatabaseDriver").equals("")	&& !getString("DatabaseUrl").equals(""))
                SQLCategory.setDriverAndUrl(getString("DatabaseDriver"), getString("DatabaseUrl"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a name such as "misc/VocResource_fr.properties". If loading fails, it falls back to
     * English and sets English as the default locale.
     */
    public void loadBundle() {
        try {
            if (defaultLocale == null)
                defaultLocale = Locale.getDefault();
            StringBuffer bundleName = new StringBuffer("misc/VocResource_");
            String localeToUse;
            if (!isApplet()) {
                localeToUse = getString("Locale") == null ? "" : getString("Locale");
                if (localeToUse.equalsIgnoreCase("english"))
                    Locale.setDefault(Locale.ENGLISH);
                else if (localeToUse.equalsIgnoreCase("french") || localeToUse.equalsIgnoreCase("fran\u00e7ais"))
                    Locale.setDefault(Locale.FRENCH);
                else if (localeToUse.equalsIgnoreCase("italian") || localeToUse.equalsIgnoreCase("italiano"))
                    Locale.setDefault(Locale.ITALIAN);
                else if (localeToUse.equalsIgnoreCase("german") || localeToUse.equalsIgnoreCase("deutsch"))
                    Locale.setDefault(Locale.GERMAN);
                else if (localeToUse.equalsIgnoreCase("dutch") || localeToUse.equalsIgnoreCase("nederlands"))
                    Locale.setDefault(new Locale("nl", "NL"));
                else
                    Locale.setDefault(defaultLocale);
                bundleName.append(Locale.getDefault().getLanguage());
            } else {
                // Applets do not change the default locale; they take the first two letters of the
                // setting, so "French" gives "fr".
                if (getString("Locale").equals("Default"))
                    bundleName.append(Locale.getDefault().getLanguage());
                else
                    bundleName.append(getString("Locale").substring(0,2).toLowerCase());
            }
            bundleName.append(".properties");
            // Read the labels of the chosen language.
            InputStream in = openResource(bundleName.toString());
            bundle = new PropertyResourceBundle(in);
      } catch (Exception ex) {
        System.err.println("Locale not found using English.");
        try {
          Locale.setDefault(Locale.ENGLISH);
          // Read the English labels.
          InputStream in = Resource.openResource("misc/VocResource_en.properties");
          bundle = new PropertyResourceBundle(in);
          in.close();
        } catch (IOException ex2) {
        }
      }
    }

    public void checkExpiry() {
        String copyright = "(c) Copyright 1998-2006 Jordan Placeholder  - decompilation formely prohibited";
        Date now = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date expiryDate2 = dateFormatter.parse("28/02/2000");
			File jarFile = new File("TaltaFen.jar");
			Date expiryDate;
			if (!jarFile.exists()) {
				expiryDate = expiryDate2;
			} else {
                // The jar expires 30 days after its modification time: 30*24*3600*1000L =
                // 2,592,000,000 ms. The final long factor keeps the product from overflowing int.
                expiryDate = new Date(jarFile.lastModified() + 30 * 24 * 3600 * 1000L);
            }
            // Either date being passed ends the program after the warning.
            if (now.after(expiryDate) || now.after(expiryDate2)) {
                JOptionPane.showMessageDialog(null, getLabel("Sorry,_this_version_has_expired."), "Warning", JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            }
        } catch (ParseException ex) {
        }
    }

    /**
     * Returns a scaled image.
     *
     * @param img Name of the image, it search for images/img
     * @param width The new width for the scaled image.
     * @param height The new height for the scaled image.
     */
    public static ImageIcon getScaledIcon(String img, int width, int height) {
        if (noImages)
            return null;
        return new LazyImageIcon(img, width, height);
    }

    /**
     * Rather than loading directly the icon, this method
     * creates a LazyImageIcon that will only load the file when it's
     * size or the paint method is called.
     *
     * @param img Name of the image, it search for images/img
     */
    public static ImageIcon getIcon(String img) {
        if (noImages)
            return null;
        return new LazyImageIcon(img);
    }

    /**
     * Returns the icon loaded directly.
     *
     * @param img Name of the image, it search for images/img
     */
    public static ImageIcon getImageIcon(String img) {
        if (noImages)
            return null;
        return new ImageIcon(findResource("images/" + img));
    }

    /**
     * Looks a name up relative to taltafen.TaltaFen, then taltafen.AWTJLearnIt if the first class
     * cannot be loaded, then the system class loader, with and without a "taltafen/" prefix.
     * Returns null if every lookup fails.
     */
    public static URL findResource(String name) {
        URL url = null;
        try {
            if (taltafenClass == null)
                taltafenClass = classForName("taltafen.TaltaFen");
            url = taltafenClass.getResource(name);
        } catch (Throwable ex) {
            try {
                if (awtTaltafenClass == null)
                    awtTaltafenClass = classForName("taltafen.AWTJLearnIt");
                url = awtTaltafenClass.getResource(name);
            } catch (Throwable ex2) {
            }
        }
        if (url == null)
            url = ClassLoader.getSystemResource(name);
        if (url == null)
            url = ClassLoader.getSystemResource("taltafen/" + name);
        return url;
    }

    /**
     * Tries a plain file path first, then a class resource, then the URL from findResource.
     * Returns null if all three fail.
     */
    public static InputStream openResource(String name) {
        InputStream in = null;
        try {
            in = new FileInputStream(name);
        } catch (Exception ex) {
        }
        if (in != null)
           return in;
        try {
            if (name.startsWith("local://"))
                name = name.substring(8);
            if (taltafenClass == null)
                taltafenClass = classForName("taltafen.TaltaFen");
            in = taltafenClass.getResourceAsStream(name);
        } catch (Throwable ex) {
            try {
                if (awtTaltafenClass == null)
                    awtTaltafenClass = classForName("taltafen.AWTJLearnIt");
                in = awtTaltafenClass.getResourceAsStream(name);
            } catch (Throwable ex2)
            {}
        }
        if (in != null)
           return in;
        try {
            in = findResource(name).openConnection().getInputStream();
            return in;
        } catch (Exception ex) {
        }
        return in;
    }

    /**
     * Opens a resource as a Reader, first as a file and
     * otherwise through openResource.
     */
    public static Reader openReader(String name) {
        Reader reader = null;
        try {
            reader = new FileReader(name);
        } catch (Exception ex) {
        }
        if (reader != null)
           return reader;
        InputStream in = openResource(name);
        if (in == null)
           return null;
        reader = new InputStreamReader(in);
        return reader;
    }

    public static boolean isApplet() {
      return applet;
    }

    /**
     * Missing keys read as "", so they count as false. Only "yes" and "true" in any case count as
     * true.
     */
    public boolean isTrue(String key) {
        String value = getString(key);
        if (value == null)
            return false;
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
    }

    /**
     * Missing and non-numeric values both give 0.
     */
    public int getInt(String key) {
        String s = settings.getSetting(key);
        if (s == null)
            return 0;
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
        }
        return value;
    }

    /**
     * Never returns null; a missing key or a null key gives "".
     */
    public String getString(String key) {
        if (key == null || settings.getSetting(key) == null)
            return "";
        return settings.getSetting(key);
    }

    public void setSetting(String key, String newValue) {
        // Absent keys report "" as the old value. PropertyChangeSupport fires no event when the
        // old and new values are equal and non-null.
        String oldValue = getString(key);
        settings.setSetting(key, newValue);
        changes.firePropertyChange(key, oldValue, newValue);
    }

    public static boolean containsArg(String[] args, String value) {
        if (args == null)
            return false;
        for (int i = 0; i < args.length; i++)
            if (args[i].equalsIgnoreCase(value))
                return true;
        return false;
    }

    public PropertyChangeSupport getChanges() {
        return changes;
    }

    //--------------------------------------------------------------------------
    public String getLabel(String key) {
        StringBuffer label = lookupText(key);
        int mnemonicsPos = label.toString().indexOf("&");
        if (mnemonicsPos != -1)
            label = TextUtils.deleteRange(label, mnemonicsPos, 1);
        return label.toString();
    }

    /**
     * Returns the character after the first '&', e.g. 'F' for "&File", or a space if there is no
     * '&'.
     */
    public char getMnemonic(String key) {
        StringBuffer label = lookupText(key);
        int mnemonicsPos = label.toString().indexOf("&");
        if (mnemonicsPos != -1)
            return label.charAt(mnemonicsPos+1);
        else
            return ' ';
    }

    /**
     * Tries the full key, then the part after the last dot: "Menu.openFile" falls back to
     * "openFile". With no entry, the key becomes the text with a space before each capital, so
     * "openFile" gives "open File".
     */
    protected StringBuffer lookupText(String key) {
        Object obj = bundle.handleGetObject(key);
        int lastDotPos = key.lastIndexOf(".");
        if (obj == null && lastDotPos != -1) {
            key = key.substring(lastDotPos+1);
            obj = bundle.handleGetObject(key);
        }
        StringBuffer label = new StringBuffer();
        if (obj == null) {
            label.append(key);
            // insert a space before each upper case letter
            for (int i = 1; i < label.length(); i++) {
                if (Character.isUpperCase(label.charAt(i))) {
                    label.insert(i, ' ');
                    // Skips past the inserted space so the same capital is not matched again.
                    i++;
                }
            }
        } else
            label.append((String) obj);
        return label;
    }

    /**
     * Turns the checked exception into an Error, which callers catch as Throwable to try the next
     * class.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}//---
