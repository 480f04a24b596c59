/*
 * Holds two static lookup tables and rewrites one from the other. purchaseTable lists twelve
 * offers, six "Cash" and six "Coin"; each has an amount, the currency code "VND", a tier number, a
 * terms text and a numeric column 5. termsTable pairs language codes with a terms text. applyTerms
 * takes a language code, finds its row in termsTable and copies that text into column 4 of every
 * offer row. The tables are therefore shared mutable state, and the language applied last stays in
 * effect for every later reader. The static initializer fills both tables once, before any method
 * can run.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class PurchaseTerms
{
  /**
   * Twelve rows of six strings. Column 0 is the kind ("Cash" or "Coin"), 1 an amount, 2 the
   * currency code, 3 the tier from 1 to 6 within its kind, 4 the terms text, and 5 a number that
   * rises with the tier. Every cell is a String, so callers must parse the numeric columns
   * themselves.
   */
  private static String[][] purchaseTable;
  /**
   * Twelve rows of two strings: an upper-case language or region code and the terms text for it.
   * applyTerms matches column 0 exactly against an upper-cased argument, so a code stored here in
   * lower case could never be found.
   */
  private static String[][] termsTable;

  public static long readLongValue()
  {
    // Every operand here is null, so this throws NullPointerException before returning.
    for (int i = 0; i < ((Object[])null).length; i++)
      if ((((String)null).equals(new StringBuffer().append(0).toString())) && (((String)null).equals(null)))
        return Integer.parseInt(null);
    return 0L;
  }

  /**
   * Replaces the terms text of every purchase row with the text stored for the given code. The
   * input is upper-cased first, so "de" and "De" both select the "DE" row. An unknown code leaves
   * purchaseTable untouched. A null code throws NullPointerException from toUpperCase before
   * either table is read.
   */
  public static void applyTerms(String languageCode)
  {
    // Upper-casing is done once here, so each row can be compared with a plain equals instead of a
    // case-insensitive check.
    String code = languageCode.toUpperCase();
    for (int i = 0; ; i++)
    {
      // Running off the end means no code matched, so the method returns without writing anything
      // and the previous terms stay in place.
      if (i >= termsTable.length)
        return;
      // Only the first row whose code equals the argument is used; any later row with the same
      // code would never be reached.
      if (!termsTable[i][0].equals(code))
        continue;
      // Every row, Cash and Coin alike, receives the same String reference. For example,
      // applyTerms("fr") finds "FR" at index 2, and all twelve rows end up holding the French
      // text.
      for (int j = 0; j < purchaseTable.length; j++)
        purchaseTable[j][4] = termsTable[i][1];
      // Returning here ends the search after the first match, so each call writes at most one
      // language.
      return;
    }
  }

  /**
   * Builds both tables in order. purchaseTable and termsTable are assigned only after all their
   * rows are filled, so no partly built table is ever reachable through the fields.
   */
  static
  {
    String[] arrayOfString = new String[3];
    arrayOfString[0] = "isSMSSent";
    arrayOfString[1] = "packageID";
    arrayOfString[2] = "packageType";
    // Rows 0 to 5 are the Cash tiers and rows 6 to 11 the Coin tiers. The array index is not the
    // tier number, which is kept in column 3.
    String[][] offers = new String[12][];
    // Row 0 is Cash tier 1. Column 1 starts at 5000 and each later tier adds 5000, so tier n holds
    // 5000 × n; tier 4, at row 3, holds 20000.
    String[] cash1 = new String[6];
    cash1[0] = "Cash";
    cash1[1] = "5000";
    cash1[2] = "VND";
    cash1[3] = "1";
    cash1[4] = " Input terms and condition here .....";
    // Column 5 for Cash runs 50, 100, 200, 300, 400, 500. It doubles from tier 1 to tier 2 and
    // then climbs by 100 per tier, so it is not a fixed multiple of column 1.
    cash1[5] = "50";
    // Each row is its own String[] slotted into the outer array, so one row can be changed without
    // touching the others.
    offers[0] = cash1;
    String[] cash2 = new String[6];
    cash2[0] = "Cash";
    cash2[1] = "10000";
    cash2[2] = "VND";
    cash2[3] = "2";
    // This text and the others in column 4 are only initial values; any applyTerms call that finds
    // its code overwrites all of them.
    cash2[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    cash2[5] = "100";
    offers[1] = cash2;
    String[] cash3 = new String[6];
    cash3[0] = "Cash";
    cash3[1] = "15000";
    cash3[2] = "VND";
    cash3[3] = "3";
    cash3[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    cash3[5] = "200";
    offers[2] = cash3;
    String[] cash4 = new String[6];
    cash4[0] = "Cash";
    cash4[1] = "20000";
    cash4[2] = "VND";
    cash4[3] = "4";
    cash4[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    cash4[5] = "300";
    offers[3] = cash4;
    String[] cash5 = new String[6];
    cash5[0] = "Cash";
    cash5[1] = "25000";
    cash5[2] = "VND";
    cash5[3] = "5";
    cash5[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    cash5[5] = "400";
    offers[4] = cash5;
    String[] cash6 = new String[6];
    cash6[0] = "Cash";
    cash6[1] = "30000";
    cash6[2] = "VND";
    cash6[3] = "6";
    cash6[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    cash6[5] = "500";
    offers[5] = cash6;
    // Row 6 starts the Coin tiers. They repeat the Cash amounts and the tier numbers 1 to 6 in
    // columns 1 and 3, so a lookup must check column 0 as well as column 3 to tell the two kinds
    // apart.
    String[] coin1 = new String[6];
    coin1[0] = "Coin";
    coin1[1] = "5000";
    coin1[2] = "VND";
    coin1[3] = "1";
    coin1[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    // Coin column 5 is exactly 1000 × tier, from 1000 up to 6000, unlike the Cash series.
    coin1[5] = "1000";
    offers[6] = coin1;
    String[] coin2 = new String[6];
    coin2[0] = "Coin";
    coin2[1] = "10000";
    coin2[2] = "VND";
    coin2[3] = "2";
    coin2[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    coin2[5] = "2000";
    offers[7] = coin2;
    String[] coin3 = new String[6];
    coin3[0] = "Coin";
    coin3[1] = "15000";
    coin3[2] = "VND";
    coin3[3] = "3";
    coin3[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    coin3[5] = "3000";
    offers[8] = coin3;
    String[] coin4 = new String[6];
    coin4[0] = "Coin";
    coin4[1] = "20000";
    coin4[2] = "VND";
    coin4[3] = "4";
    coin4[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    coin4[5] = "4000";
    offers[9] = coin4;
    String[] coin5 = new String[6];
    coin5[0] = "Coin";
    coin5[1] = "25000";
    coin5[2] = "VND";
    coin5[3] = "5";
    coin5[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    coin5[5] = "5000";
    offers[10] = coin5;
    String[] coin6 = new String[6];
    coin6[0] = "Coin";
    coin6[1] = "30000";
    coin6[2] = "VND";
    coin6[3] = "6";
    coin6[4] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    coin6[5] = "6000";
    offers[11] = coin6;
    // Assigned only now, after all twelve rows are in place.
    purchaseTable = offers;
    // The termsTable rows follow in index order: EN, DE, FR, IT, ES, PT, RU, TR, PL, TH, VI and
    // US.
    String[] termsEN = new String[2];
    termsEN[0] = "EN";
    termsEN[1] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    String[] termsDE = new String[2];
    termsDE[0] = "DE";
    // Each entry is a complete text; applyTerms copies it as it stands and fills in nothing at run
    // time.
    termsDE[1] = "Der Preis für diese zusätzlichen Features richtet sich nach dem Artikel, den du kaufen möchtest, und deinem Anbieter. Je nach Tarif können Datengebühren anfallen. In-App-Käufe, die während der Benutzung des Spiels verbraucht werden, können nicht zwischen Geräten übertragen, nur einmal heruntergeladen, und nach dem Herunterladen nicht ersetzt werden. Dies ist kein Abonnement. Vollständige Nutzungsbedingungen: legal.example/conditions. Support - E-Mail: help@support.example / Telefon: +00-555000100";
    String[] termsFR = new String[2];
    termsFR[0] = "FR";
    // The FR, IT, ES, PT, TR and PL texts carry an extra sentence on billing that the English text
    // lacks, so column 4 can hold texts of quite different lengths depending on the language
    // applied.
    termsFR[1] = "Le coût de ces options supplémentaires varie en fonction de l'item que vous souhaitez acheter et de votre opérateur de téléphonie mobile. Des frais de message et de données peuvent s'appliquer selon votre forfait. Ces frais seront ajoutés à votre facture de téléphone mobile ou déduits de votre solde prépayé. Les achats effectués dans l'application et utilisés en jeu ne peuvent pas être transférés entre appareils, ne peuvent être téléchargés qu'une seule fois et ne peuvent pas être remplacés une fois téléchargés. Il ne s'agit pas d'un service d'abonnement. Pour consulter toutes les conditions générales : legal.example/conditions. Assistance - e-mail : help@support.example, téléphone : +00-555000100";
    String[] termsIT = new String[2];
    termsIT[0] = "IT";
    termsIT[1] = "Il costo di questa funzionalità aggiuntiva varia a seconda dell'oggetto che desideri comprare e a seconda del tuo operatore. Potrebbero applicarsi i costi di trasmissione dati o SMS a seconda del tuo piano tariffario. I costi compariranno sulla tua bolletta o verranno dedotti dal tuo credito prepagato. Gli acquisti all'interno dell'applicazione che vengono consumati nel corso del gioco non sono trasferibili tra dispositivi e si possono scaricare una sola volta. Una volta scaricati, non si possono sostituire. Questo non è un servizio in abbonamento. Termini e condizioni complete: legal.example/conditions. Per assistenza, scrivi a help@support.example o chiama il numero +00-555000100";
    String[] termsES = new String[2];
    termsES[0] = "ES";
    termsES[1] = "El coste de estas características adicionales varía en función del objeto que quieras adquirir y de tu proveedor de telefonía móvil. Se podrán aplicar cargos adicionales por mensajería y tráfico de datos dependiendo de tu plan. Estos cargos se aplicarán a tu factura de teléfono o se deducirán de tu crédito prepago disponible. Las compras realizadas desde la aplicación que se consuman durante el uso del juego, no se pueden transferir entre dispositivos, solo se podrán descargar una vez y no se podrán reemplazar una vez que se hayan descargado. Este servicio no es una suscripción. Términos y condiciones completos: legal.example/conditions. Para solicitar ayuda, envía un correo electrónico a help@support.example o llama al +00-555000100";
    String[] termsPT = new String[2];
    termsPT[0] = "PT";
    termsPT[1] = "O custo destas características adicionais varia, dependendo do objecto que desejas comprar e do teu operador móvel. Poderá ser aplicada a cobrança de taxas por mensagens e dados, dependendo do tarifário do cliente. Estes custos são enviados para a conta de telemóvel do cliente, ou deduzidos do seu saldo pré-pago. As compras integradas que são consumadas durante a utilização do jogo não podem ser transferidas entre aparelhos, podem apenas ser transferidas uma vez e após serem transferidas, não podem ser substituídas. Este não é um serviço de subscrição. Termos e Condições Completos: legal.example/conditions. Para ajuda, envia um email para: help@support.example, ou telefona para: +00-555000100";
    String[] termsRU = new String[2];
    termsRU[0] = "RU";
    // RU holds the same English text as EN, and so do TH, VI and US, so selecting any of these
    // gives English terms.
    termsRU[1] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    String[] termsTR = new String[2];
    termsTR[0] = "TR";
    termsTR[1] = "Bu ek özelliklerin fiyati satin almak istediginiz ürüne ve mobil operatörünüze bagli olarak degisir. Kullandiginiz pakete göre mesaj veya veri olarak ücretlendirilebilir. Bu ücretler telefon faturaniza yansir veya hesabiniza yüklü bakiyeden düser. Oyun sirasinda kullanilan uygulama içi ürünler cihazdan cihaza aktarilamaz, sadece bir kez indirilebilir ve bir kez indirildikten sonra yenisiyle degistirilemez. Bu bir abonelik servisi degildir. Sart ve Kosullarin tamami için: legal.example/conditions. Yardim için e-posta adresi: help@support.example veya TEL: +00-555000100";
    String[] termsPL = new String[2];
    termsPL[0] = "PL";
    termsPL[1] = "Cena tych dodatkowych opcji moze byc rózna w zaleznosci od elementu, który chcesz zakupic oraz Twojego operatora. W zaleznosci od abonamentu oplaty za SMS i dane moga byc rózne. Oplaty zostana doliczone do Twojego rachunku za telefon lub odjete od srodków na karcie. Zakupy w aplikacji zuzyte w trakcie gry nie moga byc przenoszone pomiedzy urzadzeniami, mozna je pobrac tylko raz i po pobraniu nie moga byc zastapione. To nie jest usluga prenumeraty. Pelne zasady i warunki: legal.example/conditions Aby uzyskac pomoc, wyslij email: help@support.example lub zadzwon: +00-555000100";
    String[] termsTH = new String[2];
    termsTH[0] = "TH";
    termsTH[1] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    String[] termsVI = new String[2];
    termsVI[0] = "VI";
    termsVI[1] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    String[] termsUS = new String[2];
    termsUS[0] = "US";
    termsUS[1] = "The cost of these additional features varies depending on the item you wish to purchase and your mobile operator. Message & data rates may apply depending on your plan. In-app purchases that are consumed during the use of the game cannot be transferred among devices, can only be downloaded once, and cannot be replaced after they have been downloaded. This is not a subscription service. Complete Terms and Conditions: legal.example/conditions. For help, email: help@support.example or call: +00-555000100";
    // Sized exactly for the twelve language rows. Adding a language means growing this array and
    // adding another assignment below; otherwise applyTerms never sees the new row.
    String[][] terms = new String[12][];
    terms[0] = termsEN;
    terms[1] = termsDE;
    terms[2] = termsFR;
    terms[3] = termsIT;
    terms[4] = termsES;
    terms[5] = termsPT;
    terms[6] = termsRU;
    terms[7] = termsTR;
    terms[8] = termsPL;
    terms[9] = termsTH;
    terms[10] = termsVI;
    terms[11] = termsUS;
    termsTable = terms;
  }
}
