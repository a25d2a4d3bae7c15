package com.lanvitix.jb_clube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Globals {

    public static MainActivity mainActivity;
    public static String Password;
    public static UserInfo userInfo;                  // Dados do usuário que fez login
    public static UserInfo adminInfo;
    public static ClubInfo clubInfo;
    public static LoginStatus loginStatus;
    public static Bitmap logo;

    public static NetServices netServices;

    public static String DEVICE_SERIAL = "1234567890";
    public static String DEVICE_ID;

    public static String VERSION_NAME="--";
    public static int VERSION_CODE=0;

    public static int PRODUCT_ID = 1;
    public static int KENO_PRODUCT_ID = 3;
    public static int SENA_PRODUCT_ID = 4;
    public static int QUINA_PRODUCT_ID = 5;
    public static int LOTINHO_PRODUCT_ID = 6;
    public static int QUINABR_PRODUCT_ID = 7;
    public static int FF_PRODUCT_ID = 8;


    static String PASS_SALT = "PASS_SALT_PLACEHOLDER";        // Usada como segurança para gerar hash das senhas

    /**
     * Global Initialization
     *
     * @param mainActivity */
    public static void init(MainActivity mainActivity) {
        Globals.mainActivity = mainActivity;

        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            VERSION_CODE = pInfo.versionCode;
            VERSION_NAME = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Exibe mensagem em um diálogo
     *
     *
     * @param ctx
     * @param msg         */
    public static void showMessage(Context ctx, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle(ctx.getString(R.string.aviso));
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.ok), (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Exibe mensagem em um diálogo
     *
     *
     * @param ctx
     * @param msg
     * @param afterDlg    Após fechar executa esta Action
     */
    public static void showMessage(Context ctx, String msg, Runnable afterDlg) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.ok), (dialog, which) -> {
            alertDialog.dismiss();
            if (afterDlg != null) {
                afterDlg.run();
            }
        });
        alertDialog.show();
    }

    /**
     * Exibe um dialogo
     * @param ctx       Contexto (Activity)
     * @param msg       Mensagem
     * @param onPressYes   Ação no botão Yes
     * @param onPressNo    Ação no botão no
     */
    public static void showDialog(Context ctx, String msg, Runnable onPressYes, Runnable onPressNo) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.sim), (dialog, which) -> {
            alertDialog.dismiss();
            if (onPressYes != null)
                onPressYes.run();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.nao), (dialog, which) -> {
            alertDialog.dismiss();
            if (onPressNo != null)
                onPressNo.run();
        });
        alertDialog.show();
    }

    /**
     * Substitui acentos
     * @param s
     * @return          */
    public static String replaceAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFKD);
        StringBuilder sb = new StringBuilder();

        for (int i = 0, len = s.length(); i < len; ) {
            //getting a code point
            final int codePoint = s.codePointAt(i);
            i += Character.charCount(codePoint);
            int type = Character.getType(codePoint);

            //storing only character that aren't in 'combining diacritical marks' range
            if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK) {
                sb.appendCodePoint(codePoint);
            }
        }

        return sb.toString();
    }

    /**
     * Gera código hexadecimal SHA1 baseado no texto passado
     *
     * @param text
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.reset();
        md.update(text.getBytes("UTF-8"));
        sha1hash = md.digest();
        return new BigInteger(1, sha1hash).toString(16);
    }

    /**
     * Adiciona padding à esquerda
     *
     * @param s             String original
     * @param padStr        String para padding
     * @param size          Tamanho total final
     * @return              Retorna string com padding
     */
    public static String leftPadding(String s, String padStr, int size) {
        String pds = "";
        for (int i = 0; i < size - s.length(); i++) {
            pds += padStr;
        }
        pds += s;
        return pds;
    }

    /**
     * Adiciona padding à direita
     *
     * @param s             String original
     * @param padStr        String para padding
     * @param size          Tamanho total final
     * @return              Retorna string com padding
     */
    public static String rightPadding(String s, String padStr, int size) {
        String pds = "";
        pds += s;
        for (int i = 0; i < size - s.length(); i++) {
            pds += padStr;
        }
        return pds;
    }

    /**
     * Transformar data MySQL para Calendar
     *
     * @param date String do MySQL
     * @return          Calendar, ou null se a data não for reconhecida
     */
    public static Calendar mysqlDateToCalendar(String date) {
        if (!date.contains(":"))
            date += " 00:00:00";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dob = null;
        try {
            dob = format.parse(date.replace('T', ' '));    // Json Date
        } catch (ParseException e) {
            try {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dob = format.parse(date.replace('T', ' '));
            } catch (ParseException e2) {
                return null;
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dob);
        return cal;
    }

    /**
     * Transformar data MySQL para Calendar
     *
     * @param time String do MySQL
     * @return          Calendar
     */
    public static Calendar mysqlTimeToCalendar(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date dob = null;
        try {
            dob = format.parse(time.replace('T', ' '));    // Json Date
        } catch (ParseException e) {
            try {
                format = new SimpleDateFormat("HH:mm");
                dob = format.parse(time);
            } catch (ParseException e2) {
                return null;
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dob);
        return cal;
    }

    /**
     * Converter Float para String formatada na moeda do usuário
     *
     * @param f             Valor da String
     * @return              Retorna string formatada na moeda do usuário
     */
    public static String floatToCurrencyString(float f) {
        return floatToCurrencyString(f, false);
    }

    public static String floatToCurrencyString(float f, boolean highlightNeg) {

        String str, strFinal = "";

        if (f == 0) // Caso seja -0.0, ele altera o valor para 0.0
            f = (float) 0.0;

        DecimalFormat nf = new DecimalFormat();
        DecimalFormatSymbols dfs = nf.getDecimalFormatSymbols();

        if (userInfo.Currency.Name.equals("Guarani") || userInfo.Currency.Name.equals("Peso Chileno")) {
            dfs.setDecimalSeparator('.');
            nf.setGroupingUsed(false);
            nf.setMinimumFractionDigits(3);
            nf.setMaximumFractionDigits(3);
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(true);
        }

        nf.setDecimalFormatSymbols(dfs);

        nf.setDecimalSeparatorAlwaysShown(true);

        str = nf.format(f);
        if (f < 0) {
            if (highlightNeg)
                strFinal += "<font color=\"#ff0000\">" + userInfo.Currency.Code + str + "</font>";
            else
                strFinal += userInfo.Currency.Code + str;
        } else {
            strFinal += userInfo.Currency.Code + str;
        }
        return strFinal;
    }

    /**
     * Converter Float para String formatada em Real no estilo Cultura
     *
     * @param f             Valor da String
     * @return              Retorna string formatada no estilo Real
     */
    public static String floatToCultureString(float f) {
        return floatToCultureString(f, false);
    }

    public static String floatToCultureString(float f, boolean highlightNeg) {

        String str, strFinal = "";

        if (f == 0) // Caso seja -0.0, ele altera o valor para 0.0
            f = (float) 0.0;

        DecimalFormat nf = new DecimalFormat();
        DecimalFormatSymbols dfs = nf.getDecimalFormatSymbols();

        dfs.setDecimalSeparator(',');
        dfs.setGroupingSeparator('.');

        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(true);
        nf.setDecimalFormatSymbols(dfs);
        nf.setDecimalSeparatorAlwaysShown(true);

        str = nf.format(f);
        if (f < 0) {
            if (highlightNeg)
                strFinal += "<font color=\"#ff0000\">" + str + "</font>";
            else
                strFinal += str;
        } else {
            strFinal += str;
        }

        return strFinal;
    }

    /**
     * Tranformar um calendário em uma String formatada no estilo do MySQL
     *
     * @param calendar      Calendário a ser formatado
     * @return              String formatada
     */
    public static String toMysqlDate(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(calendar.getTime());
    }

    /**
     * Converte string para Float
     *
     * @param f             Valor da String
     * @return              Retorna o valor convertido
     */
    public static float parseFloat(String f)    // Vê ao certo qual é o separador de decimal
    {
        float retorno = 0;

        for (int i = f.length() - 1; i >= 0; i--) {
            if (f.charAt(i) == ',') {
                f = f.replace(".", "");
                f = f.replace(",", ".");
                break;
            } else if (f.charAt(i) == '.') {
                f = f.replace(",", "");
                break;
            }
        }

        try {
            retorno = Float.parseFloat(f);
        } catch (Exception e) {
            retorno = 0;
        }

        return retorno;
    }

    /**
     * Converter um calendário em uma String no formato Data/Hora
     *
     * @param cal           Calendário a ser formatado
     * @return           String formatada
     */
    public static String dateTimeToString(Calendar cal) {
        return dateToString(cal, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * Converter um calendário em uma String no formato Personalizado
     *
     * @param cal               Calendário a ser formatado
     * @param dateFormatStr     Formato da String
     * @return                  String formatada
     */
    public static String dateToString(Calendar cal, String dateFormatStr) {
        return new SimpleDateFormat(dateFormatStr).format(cal.getTime());
    }

    /**
     * Converter um calendário em uma String no formato Data/Hora
     *
     * @param cal           Calendário a ser formatado
     * @return              String formatada
     */
    public static String dateToString(Calendar cal) {

        return dateToString(cal, "dd/MM/yyyy HH:mm");
    }

    /**
     * Pega o nome do pacote do jbseninha
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getSeninhaPackageName(Activity activity) {
        String packageName = null;

        try {
            String[] packageProps = activity.getPackageName().split("\\.");
            String libPackage =
                    String.format(Locale.US, "%s.%s.seninha%s",
                            packageProps[0],
                            packageProps[1],

                            (packageProps.length == 4) ? "." + packageProps[3] : "");
            activity.getPackageManager().getPackageInfo(libPackage, 0);
            packageName = libPackage;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }
    /**
     * Pega o nome do pacote do Binguinho
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getBinguinhoPackageName(Activity activity) {
        String packageName = null;

        try {
            String[] packageProps = activity.getPackageName().split("\\.");
            String libPackage =
                    String.format(Locale.US, "%s.%s.bgppdv%s",
                            packageProps[0],
                            packageProps[1],

                            (packageProps.length == 4) ? "." + packageProps[3] : "");
            activity.getPackageManager().getPackageInfo(libPackage, 0);
            packageName = libPackage;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Pega o nome do pacote do PPDV Lotinha
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getLotinhaPackageName(Activity activity) {
        String packageName = null;

        try {
            activity.getPackageName().split("\\.");
            activity.getPackageManager().getPackageInfo("com.lanvitix.lotinha", 0);
            packageName = "com.lanvitix.lotinha";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Pega o nome do pacote do jbquininha
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getQuininhaPackageName(Activity activity) {
        String packageName = null;

        try {
            String[] packageProps = activity.getPackageName().split("\\.");
            String libPackage =
                    String.format(Locale.US, "%s.%s.quininha%s",
                            packageProps[0],
                            packageProps[1],

                            (packageProps.length == 4) ? "." + packageProps[3] : "");
            activity.getPackageManager().getPackageInfo(libPackage, 0);
            packageName = libPackage;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Pega o nome do pacote do app de esportes
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getSportsPackageName(Activity activity) {
        String packageName = null;

        try {
            activity.getPackageName().split("\\.");
            activity.getPackageManager().getPackageInfo("com.betbet.better", 0);
            packageName = "com.betbet.better";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Pega o nome do pacote do jbkeno
     *
     * @param activity      Atividade do Android
     * @return              Nome do pacote
     */
    public static String getKenoPackageName(Activity activity) {
        String packageName = null;

        try {
            String[] packageProps = activity.getPackageName().split("\\.");
            String libPackage =
                    String.format(Locale.US, "%s.%s.keno20%s",
                            packageProps[0],
                            packageProps[1],

                            (packageProps.length == 4) ? "." + packageProps[3] : "");
            activity.getPackageManager().getPackageInfo(libPackage, 0);
            packageName = libPackage;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Pega o logo personalizado para impressora
     * @param ctx Context
     */
    static void getPrinterLogo(Context ctx) {
        if (userInfo.Region.PrinterLogoUrl == null || userInfo.Region.PrinterLogoUrl.isEmpty()){
            logo = null;
            return;
        }

        try {
            Glide.get(ctx).clearMemory();
            Glide.with(ctx)
                    .asBitmap()
                    .load(NetServices.getServerBase() + "service" + userInfo.Region.PrinterLogoUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            logo = null;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            logo = resource;
                            return false;
                        }
                    })
                    .submit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pega o Whatsapp instalado
     * @return Pacote whatsapp se instalado ou nulo
     */
    public static String getWhatsappPackage(Context ctx) {
        String packname = null;
        try {
            ctx.getPackageManager().getApplicationIcon("com.whatsapp.w4b");
            packname = "com.whatsapp.w4b";
        } catch (PackageManager.NameNotFoundException e) {
            try {
                ctx.getPackageManager().getApplicationIcon("com.whatsapp");
                packname = "com.whatsapp";
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return packname;
    }

    /**
     * Gera o hash da senha com o salt
     *
     * @param password              Senha para gerar o hash
     * @return                      Senha já no hash
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    static String getHashed(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        return SHA1(PASS_SALT + password);

    }

    /**
     * Valida se texto passado é um endereço de email válido
     *
     * @param email String a ser validada
     * @return      Verdadeiro ou falso
     */
    public static boolean isValidEmail(String email) {

        if (email == null || email.isEmpty())
            return false;

        Pattern pattern;
        Matcher matcher;

        final String EMAIL_PATTERN = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Valida se texto passado é um CPF válido
     * @return      Verdadeiro ou falso
     */
    public static boolean isValidCPF(String cpf) { // validarCpf

        cpf = cpf.replaceAll("[^0-9]","");  // remove traço e pontos
        if (cpf.length() != 11) return false;

        // Elimina CPFs invalidos conhecidos

        if (cpf.matches("(\\d)\\1{10}")) // Elimina CPF com todos os números iguais
            return false;

        // Calcula e confere os dois dígitos verificadores
        String cpfnum = cpf.substring(0,9);
        String soma = calculateCheckDigit(cpfnum,10);
        String soma2 = calculateCheckDigit(cpfnum+soma,11);
        return (soma+soma2).equals(cpf.substring(9, 11));
    }

    // Calcula dígito verificador do CPF
    private static String calculateCheckDigit(String digits, int weightStart) {
        char[] charArray = digits.toCharArray();
        int result = 0;
        for (char c : charArray) {
            int num = Character.getNumericValue(c);
            result += num * weightStart;
            weightStart--;
        }
        int checkNum = result % 11;
        if (checkNum < 2) return "0"; // Retorna 0 se resto for entre 0 e 1
        return String.valueOf(11 - checkNum);
    }

    /**
     * Ofuscação do telefone, preserva apenas os últimos 4 digitos
     * @return  Número de telefone ofuscado
     */
    public static String hidePhone(String phone) {
        return "** *****" + phone.substring(phone.length() - 4);
    }

    public static String getGroupName(int groupId) {
        switch (groupId) {
            case 2: return "Agente";
            case 5: return "Gerente";
            case 14: return "Cliente online";
            case 16: return "Agente online";
        }

        return "";
    }

    public static boolean isPagSeguro() {
        return false;
    }

    public static Calendar utcToLocal(Calendar cal) {
        return cal;
    }

}
