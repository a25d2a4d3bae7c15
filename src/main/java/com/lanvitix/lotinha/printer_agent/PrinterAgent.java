/*
 * Builds receipt documents and sends them to the installed printer driver. printTicket,
 * printRaffles and printPrizes only assemble a PrintDocument, with header and body, and return it.
 * print then makes sure Bluetooth is on unless the 4G printer is present, appends a driver-tag and
 * version line, and hands the document to the driver. printTest builds its page and calls print
 * itself. init probes the known printer types and records in PrinterAvailable whether a driver was
 * found.
 */
package com.lanvitix.lotinha.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.lotinha.NetServices;
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.RaffleInfo;
import com.lanvitix.lotinha.classes.TicketPart;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent
{
	/**
	 * Shared across print retries so that only one "enabling Bluetooth" dialog is shown; it is
	 * dismissed on the pass that finds Bluetooth on.
	 */
	private static ProgressDialog btDialog;
	/**
	 * Set to true by init when a driver is found; nothing here sets it back to false.
	 */
	public static boolean PrinterAvailable = false;

	public static void print(final Context context, final PrintDocument document)
	{
		//Adaptadores bluetooth. Não é necessário ligar se a impressora for 4G
		if (!_4G_GC068.Present)
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null)
			{
				Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
				return;
			}
			//Ligar bluetooth
			if (!mBluetoothAdapter.isEnabled())
			{
				// Reuses a dialog that is already showing when print is retried.
				if (btDialog == null || !btDialog.isShowing())
				{
					btDialog = new ProgressDialog(context);
					btDialog.setMessage("Ligando bluetooth");
					btDialog.show();
				}
				mBluetoothAdapter.enable();
				// Retries the whole print after 5 s, and the cycle repeats while Bluetooth stays
				// off. It stops once the activity is finishing.
				new Handler(context.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (context instanceof Activity && ((Activity) context).isFinishing())
						{
							btDialog = null;
							return;
						}
						print(context, document);
					}
				}, 5000);
				// Returns before the version line is added, so the retries do not append it twice.
				return;
			}

		}

		if (btDialog != null)
		{
			btDialog.dismiss();
			btDialog = null;
		}

		// With no driver installed, the document is dropped after a message.
		PrinterDriver pd = getDriver(context);
		if (pd == null)
		{
			Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
			return;
		}

		//Versão
		document.addLine(pd.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT);

		// The document now ends with the driver tag and the app version, so printing the same
		// document twice appends that line twice.
		pd.printDocument(document);
	}

	/**
	 * Adds four centered lines that mark the receipt as a training copy with no value.
	 */
	private static void addTestUserWarning(PrintDocument document)
	{
		document.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
		document.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
		document.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
		document.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
	}

	private static PrinterDriver getDriver(Context context)
	{
		// Delegates to the class of the same name in the jb_clube package.
		return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
	}

	/**
	 * Assembles the ticket but does not print it; the caller passes the result to print. For test
	 * users the warning appears in the header and again after the bets.
	 */
	public static PrintDocument printTicket(Context context, Betslip betslip)
	{
		PrintDocument pd = getDocumentWithHeader(context);

		//Informações do bilhete
		pd.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
		pd.addLine("Bilhete Id:" + betslip.Id);
		pd.addLine(context.getString(R.string.agente_) + betslip.AgentName);
		// Any print run after the first is marked as a reprint.
		if (betslip.PrintVia > 1)
			pd.addLine(context.getString(R.string.reimpress_o));

		//Apostas
		for (TicketPart h : betslip.Hunches)
		{
			pd.addLine("");
			pd.addLine(h.TenCount + " dezenas - " + Globals.floatToCurrencyString(h.PrizeValue), PrintDocumentLine.TEXT_ALIGN.CENTER);
			pd.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
			//Extrair dezenas
			ArrayList<Integer> hunchNumbers = new ArrayList<>();
			// The bet numbers come as a string separated by '-'; parts that do not parse as
			// integers are skipped.
			String[] parts = h.Hunch.split("-");
			for (String s : parts)
			{
				try
				{
					hunchNumbers.add(Integer.parseInt(s.trim()));
				} catch (Exception ignored)
				{
				}
			}

			//Desenhar cartela
			String linha = "|";
			// Draws a 5x5 card of the numbers 1 to 25. Chosen numbers show as two digits and the
			// others as three spaces. On every fifth number the trailing space is cut and the row
			// is closed, so picks 3 and 5 give "|      03    05|".
			for (int dezena = 1; dezena <= 25; dezena++)
			{
				if (hunchNumbers.contains(dezena))
					linha += String.format(Locale.US, "%02d ", dezena);
				else linha += "   ";
				if (dezena % 5 == 0) //quebra de linha
				{
					linha = linha.substring(0, linha.length() - 1);
					linha += "|";
					pd.addLine(linha, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
					linha = "|";
				}
			}

			pd.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
			pd.addLine(context.getString(R.string.valor_por_aposta) + ": " + Globals.floatToCurrencyString(h.Amount, false));
		}

		//Aviso de usuário de teste
		if (Globals.userInfo.IsTestUser)
			addTestUserWarning(pd);

		pd.addLine("");
		pd.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);
		for (RaffleInfo r : betslip.Raffles)
			pd.addLine(r.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);

		pd.addLine("");
		// The total is the slip value times the number of raffles; for example, 10.00 over 3
		// raffles prints 30.00.
		pd.addLine("" + context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.getTotalValue() * betslip.Raffles.size(), false));
		pd.addLine("");
		//QRCode para validação
		pd.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("");

		// The region footer may span several lines, and each part split on a newline is centered
		// on its own line.
		if (Globals.userInfo.Region.LotinhoTicketFooter != null)
		{
			for (String s : Globals.userInfo.Region.LotinhoTicketFooter.split("\n"))
				pd.addLine(s, PrintDocumentLine.TEXT_ALIGN.CENTER);
			pd.addLine("");
		}
		pd.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		return pd;
	}

	/**
	 * Returns the document without printing it, with one formatted line per raffle.
	 */
	public static PrintDocument printRaffles(Activity activity, ArrayList<RaffleInfo> rafflesList)
	{
		PrintDocument pd = getDocumentWithHeader(activity);

		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

		for (RaffleInfo r : rafflesList)
		{
			pd.addLine(r.getFormatted());
		}

		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
		return pd;
	}

	/**
	 * Returns the document without printing it, with one line per prize tier giving the number
	 * count and the prize.
	 */
	public static PrintDocument printPrizes(final FragmentActivity activity, ArrayList<PrizeInfo> prizes)
	{
		PrintDocument pd = getDocumentWithHeader(activity);

		pd.addLine(activity.getString(R.string.lotinha) + " - " + activity.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

		for (PrizeInfo p : prizes)
			pd.addLine(p.Quantity + " dezenas - " + Globals.floatToCurrencyString(p.Prize));
		pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

		return pd;
	}

	/**
	 * Checks for a driver before building the page, then prints the same text in each alignment so
	 * left, center and right can be compared.
	 */
	public static void printTest(Activity activity)
	{
		PrinterDriver pd = getDriver(activity);
		pd = getDriver(activity);
		if (pd == null)
		{
			Globals.showMessage(activity, activity.getString(R.string.nenhuma_impressora_instalada));
			return;
		}

		PrintDocument doc = getDocumentWithHeader(activity);
		doc.addLine(activity.getResources().getString(R.string.app_name), PrintDocumentLine.TEXT_ALIGN.CENTER);
		doc.addLine(getSeparator());
		doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.LEFT);
		doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.CENTER);
		doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.RIGHT);
		doc.addLine(getSeparator());
		doc.addLine("");
		print(activity, doc);
	}

	private static String getSeparator()
	{
		// A row of dots as wide as the driver's column count.
		return Globals.rightPadding("", ".", PrinterDriver.Columns);
	}

	/**
	 * Joins the fields with '|' in the order noted below. %d requires VERSION_CODE and betslip.Id
	 * to be integral types, or String.format throws.
	 */
	private static String getQrCodeData(Context context, Betslip betslip)
	{
		//servidor|packageName|versionCode|agentName|betslipCode|betslipId
		return String.format("%s|%s|%d|%s|%s|%d",
				NetServices.SERVER_BASE, //servidor
				context.getPackageName(), //packageName
				Globals.VERSION_CODE, //versionCode
				betslip.AgentName, //agentName
				betslip.Code, //betslipCode
				betslip.Id); //betslipId
	}

	/**
	 * Every built document starts here. It adds the logo, scaled to the printer's pixel width,
	 * when bitmaps are supported and a logo exists, and then the test-user warning.
	 */
	private static PrintDocument getDocumentWithHeader(Context context)
	{
		PrintDocument pd = new PrintDocument();

		//logo
		if (PrinterDriver.BitmapSupport && Globals.logo != null)
			pd.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);

		//Aviso de usuário de teste
		if (Globals.userInfo.IsTestUser)
			addTestUserWarning(pd);

		return pd;
	}

	private static Bitmap resizeBitmap(Bitmap bitmap, int newWidth)
	{
		// One scale factor on both axes keeps the aspect ratio; for example, a 288-wide logo on a
		// 576-pixel printer gets scale 2.0.
		float scale = (float) newWidth / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void installPrinter(Context context, String type, String connectionString)
	{
		// Stores the printer choice in the private "printer" preferences with the type lowercased;
		// apply writes asynchronously.
		SharedPreferences settings = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("type", type.toLowerCase());
		editor.putString("connectionString", connectionString);
		editor.apply();
	}

	/**
	 * Constructs each known driver type and ignores any failure, including a static-initializer
	 * error for IPosPrinter. It then raises PrinterAvailable when a driver can be obtained.
	 */
	public static void init(Context context)
	{
		try
		{
			new IPosPrinter(context);
		} catch (Exception | ExceptionInInitializerError ignore)
		{
		}

		//Bobina telpo
		try
		{
			new Telpo(context);
		} catch (Exception ignore)
		{
		}

		if (getDriver(context) != null)
			PrinterAvailable = true;
	}

}
