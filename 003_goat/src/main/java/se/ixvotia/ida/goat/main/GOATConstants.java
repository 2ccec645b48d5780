package se.ixvotia.ida.goat.main;

import javax.swing.ImageIcon;

/**
 * GOAT-wide constant values.
 * 
 * 
 */
public final class GOATConstants
{
  // Prevent instantiation
  private GOATConstants()
  {
  }
  
  /**
   * The main GOAT filename extension.
   */
  public static final String FILENAME_EXTENSION = ".goat";
  
  /**
   * The preference identifier that indicates whether to use Swing or LookS.
   */
  public static final String UI_IS_LOOKS = "se.ixvotia.ida.goat.ui_is_looks";
  
  /**
   * The default GOAT logo.
   */
  public static final ImageIcon LOGO = GOATUtilities.loadGOATIcon("icons/shields.png");
  
  /**
   * The main input/output category.
   */
  public static final String CATEGORY_IO = "Input/output operations";
  
  /**
   * The SVRS category.
   */
  public static final String CATEGORY_SVRS = "SVRS operations";
  
}
