/*
 * Collects print commands into an ordered queue and replays them on the printer only when Output
 * is called, so nothing reaches paper until then. Init, DrawStringExt, DrawPictureExt,
 * DrawBlankLine and DrawBarCode each append one or more PrinterList entries to printerListArray,
 * tagged with a command string that Output switches on. Text is rendered to a bitmap with
 * StaticLayout, and non-QR barcodes are rendered to a bitmap with ZXing; both are then sent to the
 * printer as images. QR codes are instead deferred to the printer's own QR command. Status queries
 * the printer on a pool thread and waits at most 300 ms for an answer.
 */
package br.com.alvonia.gedi.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import br.com.alvonia.gedi.PRNTR;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Prntr extends PRNTR{
	private PrinterManager mPrinterManager;
	/**
	 * Dot width of the printable line: blank-line bitmaps use it directly, and text bitmaps use it
	 * minus the configured offset.
	 */
	private static final int PRINTER_WIDTH = 384;
	private static final int BLACK = 0xFF000000;
 	private static final int WHITE = 0xFFFFFFFF;
 	/**
 	 * Pending commands in call order; the draw methods append to it, and Output drains it and
 	 * always clears it, whether it succeeds or fails.
 	 */
 	private List<PrinterList> printerListArray = new ArrayList<PrinterList>();
 	
 	
 	/**
 	 * Scratch reference only: each queuing step assigns it, appends it and resets it to null, so
 	 * it carries no state between calls.
 	 */
 	private PrinterList printerList;
	
	Prntr(
			PrinterManager printerManager) {
		mPrinterManager = printerManager;
	}
	
	

	@Override
	public void Init() throws GediException {
		// The printer is not initialised here; printerInit runs when Output reaches this entry, so
		// Init must be called before the draws it should precede.
		try {
			
			printerList = new PrinterList("Init");
			printerListArray.add(printerList);
			printerList = null;
			
			

			} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
			}
		
	}

	@Override
	public void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text)
			throws GediException {
		
		try {

			
			 
        	// A null config is replaced by one built on a default Paint, because offset, lineSpace
        	// and paint are all read below.
        	if (config == null ) {
        		config = new GEDI_PRNTR_st_StringConfig(new Paint());
	        }
       
            Bitmap bitmap;
            Map<String, Integer> map = new HashMap<>();
            // Align code 0 is the same code DrawPictureExt sends for CENTER; the text's own
            // alignment is already placed inside the bitmap by the Layout alignment.
            map.put("key_attributes_align", 0);
			map.put("key_attributes_marginleft", config.offset);
			map.put("key_attributes_linespace", config.lineSpace);

			bitmap = drawMultilineTextToBitmap(text, config);
            // A failure while building or appending the entry is only printed, so that draw is
            // dropped without an exception reaching the caller.
            try {
                printerList = new PrinterList("DrawStringExt", bitmap, map);
                printerListArray.add(printerList);
                printerList = null;
              } catch (Exception e) {
                  e.printStackTrace();
              }

		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", e);
		}
		
	}

	@Override
	public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config,
			Bitmap source) throws GediException {
		
		if (source == null) {
			throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
		}
		
		if (config == null) {
			
			config = new GEDI_PRNTR_st_PictureConfig();
		}
		
		int x = config.offset;
		int w =config.width;
		int h =config.height;
		GEDI_PRNTR_e_Alignment alignment =config.alignment;
		// Non-positive sizes fall back to the source size, e.g. a 200x100 source with width 384
		// and height 0 is scaled to 384x100.
		if (w <=0) {
			
			w = source.getWidth();
		}
		
		if (h <= 0) {
			h= source.getHeight();
		}
	
		if (alignment==null){
			 alignment = GEDI_PRNTR_e_Alignment.LEFT;
		}
		
		try {
			
			int align = 0;
			
			// Maps alignment to the printer's numeric align codes: CENTER 0, LEFT 1, RIGHT 2.
			switch (alignment) {
			case CENTER:{
				
				align =0;
				break;
			}
			
			case LEFT: {
				
				align=1;
				break;
			}
			
			case RIGHT: {
				align=2;
				
			}
			
			default:
				break;
			}
			
			// Filtering is off, so scaling copies nearest pixels and keeps barcode edges hard
			// instead of blending them to grey.
			source = source.createScaledBitmap(source, w, h, false);
			
			Map<String, Integer> map = new HashMap<>();
			map.put("key_attributes_align", align);
			map.put("key_attributes_marginleft", config.offset);
			try {
					printerList = new PrinterList("DrawPictureExt", source, map);
					printerListArray.add(printerList);
					printerList = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", e);
		}
	}

	@Override
	public void DrawBlankLine(int height) throws GediException {
		try {
			
			if (height <=0) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Height must be greater than 0.");
			}
			
			
			// A freshly created bitmap has no drawn content, so printing it only feeds height dots
			// of paper across the full width.
			Bitmap blankbitmap = Bitmap.createBitmap(PRINTER_WIDTH,height, Bitmap.Config.ARGB_4444);
			Map<String, Integer> map = new HashMap<>();
			map.put("key_attributes_align", 1);
			map.put("key_attributes_marginleft", 0);
			try {
				
				printerList = new PrinterList("DrawBlankLine", blankbitmap, map);
				printerListArray.add(printerList);
				printerList = null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", e);
		}
	}

	@Override
	public GEDI_PRNTR_e_Status Status() throws GediException {
		
		// The one-element array lets the pool thread hand its result back, and the latch tells
		// this thread when that result has been written.
		final int[] status = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		 
		 try {
				ThreadPoolManager.getInstance().executeTask(new Runnable() {
					public void run() {
						
			        	try {
							
			        		// Temperature is checked first, so an overheated printer reports 139
			        		// without paper ever being queried; only a reading of 1 goes on to the
			        		// paper check.
			        		if (mPrinterManager.printerTemperature(Gedi.activityPrinter) == 1) {
			        			
			        			if (mPrinterManager.printerPaper()) {
			        				
			        				status[0] =0;
			        				
			        			}else {
			        				
			        				status[0] = 138;
			        				
			        				
			        			} 
			        			
			        		}else {
			        			
			        			
			        			status[0] = 139;
			        			
			        			
			        		}
			        		
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure on the pool thread maps to 6, which the switch below
							// turns into a PRNTR_ERROR exception.
							status[0] = 6;
						} finally {
							done.countDown();
						}
					}});
				
				// Give the background check time to fill in the status
				if (!done.await(300, TimeUnit.MILLISECONDS)) {
					// On timeout the pool task keeps running, but its later result is ignored.
					return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
				}
// Códigos de status:
// 0x01 - GEDI_PRNTR_ERR_INVALID_PARAM
// 0x06 - GEDI_PRNTR_ERR
// 0x00 - GEDI_PRNTR_EVT_OK
// 0x8B - GEDI_PRNTR_EVT_OVERHEAT
// 0x8A - GEDI_PRNTR_EVT_OUT_OF_PAPER
				
				switch (status[0]) {
				case 0: { 
					
					return GEDI_PRNTR_e_Status.OK;
					
				}
				case 1:
					
					throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
				case 6:
	 
					throw new GediException(GEDI_e_Ret.PRNTR_ERROR);
				case 138:
	 
					
					return GEDI_PRNTR_e_Status.OUT_OF_PAPER;
				case 139: { 	
                    
					return GEDI_PRNTR_e_Status.OVERHEAT;

	                }
					
	 				default:
	 					
	 					return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
	 				}
			
			} catch (Exception e) {
				 
				throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[getPrinterStatus] Exception.", e);
			 }
		
		
	}

	@Override
	public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String barCode)
			throws GediException {
		
		try {
			if (config == null) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config is null.");
			}
			if (config.barCodeType == null) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config barCodeType is null.");
			}
			// Both dimensions must be positive because they become the ZXing target size and the
			// scaled picture size.
			if (config.height <= 0) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config height is less than or equals 0.");
			}
			if (config.width <=0) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config width is less than or equals 0.");
			}

			// Only QR codes use the printer's native command; every other type is rendered here
			// and queued as a picture.
			if (config.barCodeType != GEDI_PRNTR_e_BarCodeType.QR_CODE) {
			BarcodeFormat format = convertBarCodeType(config.barCodeType);
			System.out.println(format.name());
			Bitmap bitmap= null;
			// encodeAsBitmap returns null for null content or content the format rejects, and
			// DrawPictureExt then throws INVALID_PARAMETER for the null bitmap.
			bitmap = encodeAsBitmap(barCode, format, config.width,config.height);
			GEDI_PRNTR_st_PictureConfig pictureConfig = new GEDI_PRNTR_st_PictureConfig();

			pictureConfig.height = config.height;
			pictureConfig.width = config.width;
			// The offset stays at the picture config default, and CENTER sends align code 0.
			pictureConfig.alignment = GEDI_PRNTR_e_Alignment.CENTER;


			DrawPictureExt(pictureConfig, bitmap);

			} else {


				try {


					// The entry stores the content, offset 0 and config.height; config.width is
					// not used on this path, and a newline entry follows so the paper advances
					// after the code.
					printerList = new PrinterList("DrawBarCode", barCode, 0,config.height);;
					printerListArray.add(printerList);
					printerList = null;


					printerList = new PrinterList("PrintText", "\n");;
					printerListArray.add(printerList);
					printerList = null;


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}catch (Exception e) {

			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", e);
		}
		
	}

	@Override
	public void Output() throws GediException {
		try {
    		
    		// Sleeps pace the printer: 200 ms up front, then 100 ms before each entry, so three
    		// entries spend at least 500 ms sleeping.
    		Thread.sleep(200);
    		
    		for (int i = 0; i < printerListArray.size(); i++) {
    			
    			Thread.sleep(100);
    			
                // A command string that no case matches is skipped silently.
                switch (printerListArray.get(i).getCommand()) {
                    case "Init":
                        try {
                            mPrinterManager.printerInit();
                        } catch (Exception e) {                            
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
                        }
                        break;
                    case "DrawStringExt":
                        try {
                            mPrinterManager.printBitmap(printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {                            
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error ", e);
                        }
                        break;
                    case "DrawPictureExt":
                        try {
                            mPrinterManager.printBitmap(printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Error ", e);
                        }
                        break;
                    case "DrawBlankLine":
                        try {
                        	
                            mPrinterManager.printBitmap(printerListArray.get(i).getBitmap(), printerListArray.get(i).getMap());
                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Error ", e);
                        }
                        break;
                    case "DrawBarCode":
                        try {
                             
                            // The QR size comes straight from the entry's height field, set in
                            // DrawBarCode from config.height.
                            mPrinterManager.printQRCode(printerListArray.get(i).getData(), 0, printerListArray.get(i).height);



                        } catch (Exception e) {
                            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Error ", e);
                        }
                        break;
                        
                    case "PrintText":
                    	 try {
                    		 mPrinterManager.printText("\n");
                         } catch (Exception e) {
                             throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[PrintText] Error ", e);
                         }
                         break;
                   
                        
                }
                 
                
    		}
    		
    		// Clearing after a full run means a second Output without new draws prints nothing.
    		printerListArray.clear();
    		 
		} catch (Exception e) {
			// The queue is also cleared on failure, so entries that were not yet printed are
			// discarded and not retried.
			printerListArray.clear();
			throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Exception.", e);
		}     
	}
	
	
	private Bitmap drawMultilineTextToBitmap(String gText, GEDI_PRNTR_st_StringConfig config) {
		
		// Text is laid out inside the width left after the margin, e.g. offset 20 gives 364 px; an
		// offset of 384 or more leaves no positive width, and the bitmap cannot be created.
		int widthC =  PRINTER_WIDTH - config.offset;
	    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	    
	    switch (config.paint.getTextAlign()) {
		case CENTER:
			
			alignment = Layout.Alignment.ALIGN_CENTER;
			break;
			
		case LEFT:
			
			alignment = Layout.Alignment.ALIGN_NORMAL;
			break;
			
		case RIGHT:
			
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;

		default:
			
			break;
		}
	    
	    TextPaint textPaint = new TextPaint(config.paint);
	    // Paint alignment is forced to LEFT so horizontal position comes only from the
	    // Layout.Alignment chosen above; a centred paint would shift each line again when drawn.
	    textPaint.setTextAlign(Paint.Align.LEFT);
	    StaticLayout sl = new StaticLayout(gText, textPaint, widthC, alignment, 1,
	            config.lineSpace, false);

	    // One extra lineSpace is added below the last line, because StaticLayout adds the extra
	    // spacing only between lines.
	    Bitmap bitmap = Bitmap.createBitmap(widthC, sl.getHeight()+config.lineSpace, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    sl.draw(canvas);

	    return bitmap;
	}
	
	
	/**
	 * Encodes the text as a barcode bitmap.
	 */
	 Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		 
	        String contentsToEncode = contents;
	        
	        if (contentsToEncode == null) {
	            return null;
	        }
	        
	        Map<EncodeHintType, Object> hints = null;
	        
	        // Hints are set only when UTF-8 is needed; with no hints, ZXing uses its default
	        // Latin-1 encoding.
	        String encoding = guessAppropriateEncoding(contentsToEncode);
	        
	        if (encoding != null) {
	        	
	            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
	            hints.put(EncodeHintType.CHARACTER_SET, encoding);
	        }
	        
	        MultiFormatWriter writer = new MultiFormatWriter();
	        BitMatrix result = null;
	        try {
	            // The format rejects content it cannot encode, such as letters in an EAN_13, with
	            // IllegalArgumentException, which becomes a null return here.
	            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);

	        } catch (IllegalArgumentException iae) {
	            return null;
	        }
	        
	        // The matrix may be larger than requested when the code needs more modules than
	        // img_width or img_height allows, so its real size is used.
	        int width = result.getWidth();
	        int height = result.getHeight();
	        int[] pixels = new int[width * height];
	        
	        for (int y = 0; y < height; y++) {
	            int offset = y * width;
	            for (int x = 0; x < width; x++) {
	            	
	                // Pixels are stored row by row, so (x, y) lands at y*width+x, the layout
	                // setPixels expects with stride width.
	                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
	            }
	        }
	        
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	        
	        return bitmap;
	    }
	
	 private static String guessAppropriateEncoding(CharSequence contents) {
	        // Any character outside Latin-1 requires UTF-8
	        for (int i = 0; i < contents.length(); i++) {
	            // An empty string never enters the loop and returns null, which means no hint.
	            if (contents.charAt(i) > 0xFF) {
	                return "UTF-8";
	            }
	        }
	        return null;
	    }
	 
	 private BarcodeFormat convertBarCodeType( br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType barCodeTypeE) throws br.com.alvonia.gedi.exceptions.GediException {
			// Each GEDI type maps to the ZXing format of the same name; any value that no case
			// lists raises GediException.
			switch (barCodeTypeE) {
			
			case AZTEC:
				return BarcodeFormat.AZTEC;
			case CODABAR:
				return BarcodeFormat.CODABAR;
			case CODE_128:
				return BarcodeFormat.CODE_128;
			case CODE_39:
				return BarcodeFormat.CODE_39;
			case CODE_93:
				return BarcodeFormat.CODE_93;
			case DATA_MATRIX:
				return BarcodeFormat.DATA_MATRIX;
			case EAN_13:
				return BarcodeFormat.EAN_13;
			case EAN_8:
				return BarcodeFormat.EAN_8;
			case ITF:
				return BarcodeFormat.ITF;
			case MAXICODE:
				return BarcodeFormat.MAXICODE;
			case PDF_417:
				return BarcodeFormat.PDF_417;
			case QR_CODE:
					return BarcodeFormat.QR_CODE;
			case RSS_14:
				return BarcodeFormat.RSS_14;
			case RSS_EXPANDED:
				return BarcodeFormat.RSS_EXPANDED;
			case UPC_A:
				return BarcodeFormat.UPC_A;
			case UPC_E:
				return BarcodeFormat.UPC_E;
			case UPC_EAN_EXTENSION:
				return BarcodeFormat.UPC_EAN_EXTENSION;
			default:
				throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "Invalid barcode type" + barCodeTypeE);
			}
		}
}
