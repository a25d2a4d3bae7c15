package welvatro.printer;

/// The supplied "Parameters" prescribe attributes of the printed label.
/// The subclasses give the font name length and multiplier ranges of their printer language.
public abstract class Parameters
{
   /// "" until a font is set: the text then uses the document's default font.
   private String m_Font = "";
   private boolean m_IsInverse = false;
   private int m_HorizontalMultiplier = 1;
   private int m_VerticalMultiplier = 1;

   /// Gets the font identifier, or "" for the document's default font.
   public String getFont()
   {
      return m_Font;
   }

   /// Gets whether the item is printed inverted.
   public boolean getIsInverse()
   {
      return m_IsInverse;
   }

   /// Gets the horizontal multiplier.
   public int getHorizontalMultiplier()
   {
      return m_HorizontalMultiplier;
   }

   /// Gets the vertical multiplier.
   public int getVerticalMultiplier()
   {
      return m_VerticalMultiplier;
   }

   /// Sets the font for the label.
   public abstract void setFont( String fontID );

   /// Sets the font, whose identifier must be `nameLength` characters long.
   protected void setFont( String fontID, int nameLength ) throws IllegalArgumentException {
	   if (fontID == null || fontID.length() != nameLength) {
		   throw new IllegalArgumentException("Parameter 'fontID' must be " + nameLength + " characters in length.");
	   }
	   m_Font = fontID;
   }

   /// Sets the horizontal multiplier, a value in the range `min` - `max`.
   protected void setHorizontalMultiplier( int hMult, int min, int max ) throws IllegalArgumentException {
	   if (hMult < min || hMult > max) {
		   throw new IllegalArgumentException("Parameter 'hMult' must be from " + min + " to " + max + ", a value of " + hMult + " was given.");
	   }
	   m_HorizontalMultiplier = hMult;
   }

   /// Sets the vertical multiplier, a value in the range `min` - `max`.
   protected void setVerticalMultiplier( int vMult, int min, int max ) throws IllegalArgumentException {
	   if (vMult < min || vMult > max) {
		   throw new IllegalArgumentException("Parameter 'vMult' must be from " + min + " to " + max + ", a value of " + vMult + " was given.");
	   }
	   m_VerticalMultiplier = vMult;
   }
}
