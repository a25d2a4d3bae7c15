package welvatro.printer;

/// The supplied "Parameters" prescribe attributes of the printed label.
public class ParametersEZ extends Parameters
{

   /// Specifies how the label is to be rotated.
   public static enum Rotation
   {
      /// No Rotation
      Rotate_0,

      /// Rotated 90 Degrees
      Rotate_90,

      /// Rotated 180 Degrees
      Rotate_180,

      /// Rotated 270 Degrees
      Rotate_270;

   }

   /// Holds the rotation setting as passed to "setRotate"
   private Rotation m_Rotation = Rotation.Rotate_0;

   /// Gets the rotation of the label.
   public Rotation getRotate()
   {
      return m_Rotation;
   }

   /// Specifies how the label content is to be aligned.
   public static enum Alignment
   {
      /// Left aligned
      Left,

      /// Centered
      Center,

      /// Right Aligned
      Right
   }

   /// Holds the content alignment setting as passed to "setAlignment"
   private Alignment m_Alignment = Alignment.Left;

   /// Gets the alignment of the label.
   public Alignment getAlignment()
   {
      return m_Alignment;
   }

   /**
    * Sets the font for the label.
    * 
    * @param fontID The font identifier.
    */
   @Override
   public void setFont( String fontID ) {
	   setFont( fontID, 5 );
   }

   /// Sets the horizontal multiplier which is a value in the range 1 - 255. 
   public void setHorizontalMultiplier( int hMult ) throws IllegalArgumentException {
	   setHorizontalMultiplier( hMult, 1, 255 );
   }

   /// Sets the vertical multiplier which is a value in the range 1 - 255. 
   public void setVerticalMultiplier( int vMult ) throws IllegalArgumentException {
	   setVerticalMultiplier( vMult, 1, 255 );
   }

   /**
    * Sets the rotation of the printed label.
    * 
    * @param rotationAngle The label's rotation.
    * @exception IllegalArgumentException 'rotationAngle' is null.
    */
   public void setRotate( Rotation rotationAngle ) throws IllegalArgumentException {
	   if (rotationAngle == null) {
		   throw new IllegalArgumentException("Parameter 'rotationAngle' cannot be null.");
	   }
	   
	   m_Rotation = rotationAngle;
   }

   /**
    * Sets the alignment of the printed label.
    * 
    * @param alignment The content alignment options.
    * @exception IllegalArgumentException The value of 'alignment' is null.
    */
   public void setAlignment( Alignment alignment )
   {
      if ( alignment == null)
      {
         throw new IllegalArgumentException("Parameter 'rotationAngle' cannot be null.");
      }

      m_Alignment = alignment;
   }
}
