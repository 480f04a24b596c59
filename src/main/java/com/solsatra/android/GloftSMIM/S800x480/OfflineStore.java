/*
 * Loads the offline store catalogue once from an encrypted buffer. decrypt checks an embedded hash
 * and strips the length header, then the JSON text under "offline_store" is parsed into
 * StoreItems, and an optional promotion end date and description are read. State lives in one
 * shared instance, and a successful load sets a flag that makes every later load return an error
 * code. The key comes from CryptoConfig.secretKey, so CryptoConfig.configure has to run before
 * load.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.io.UnsupportedEncodingException;

public final class OfflineStore {
    private static OfflineStore instance = null;
    private boolean initialized = false;
    private StoreItems items = new StoreItems();
    private Promotion promotion = new Promotion();

    public static OfflineStore getInstance(){
        if (instance == null)
            instance = new OfflineStore();
        return instance;
    }

    /**
     * Returns the payload, or null if decryption throws, the buffer is under 4 bytes, the length
     * field is out of range or the check string differs from the computed hash.
     */
    private static byte[] decrypt(byte[] data, String key){
        byte[] result = null;
        byte[] decrypted;
        try{
            decrypted = GLLib.decrypt(data, key, true);
        }catch (Exception e){
            return (result);
        }
        // Buffer layout: 4-byte payload length, payload, then a check string over length and payload
        if (decrypted == null || decrypted.length < 4){
            return (result);
        }
        int length = GLLib.readInt(decrypted, 0);
        // Example: for a 20-byte buffer with length 10, the payload is bytes 4 to 13 and the
        // 6-byte check string starts at byte 14; length 17 is rejected because 17 > 16.
        if (length < 0 || length > decrypted.length - 4){
            return (result);
        }
        byte[] checkBytes = new byte[decrypted.length - length - 4];
        GLLib.readBytes(decrypted, length + 4, checkBytes);
        String check;
        try{
            check = new String(checkBytes, "ISO-8859-1");
        }catch (Exception e){
            return (result);
        }
        byte[] block = new byte[length + 4];
        System.arraycopy(decrypted, 0, block, 0, block.length);
        // The hash is reset, then fed the header and payload decoded as ISO-8859-1, which maps
        // each byte to exactly one char.
        GLLib.resetDigest();
        try{
            GLLib.updateDigest(new String(block, "ISO-8859-1"), "ISO-8859-1");
        }catch (UnsupportedEncodingException e){
        }
        if (!check.equals(GLLib.getDigest())){
            GLLib.log("The data was Tempered !");
        }else{
            result = new byte[length];
            GLLib.readBytes(block, 4, result);
        }
        return (result);
    }

    public final StoreItems getItems(){
        return this.items;
    }

    public final String getPromotionDescription(){
        return this.promotion.description;
    }

    public final String getPromotionEndDate(){
        return this.promotion.endDate;
    }

    /**
     * Returns 0 on success, Integer.MIN_VALUE + 3 if already loaded, Integer.MIN_VALUE + 7 if
     * decryption fails, and otherwise the item parse code.
     */
    public final int load(byte[] data) {
        if (this.initialized) {
            GLLib.log("Offline Store is already initialized.");
            return Integer.MIN_VALUE + 3;
        }
        // New objects are created before decrypting, so a failed load leaves empty items and an
        // empty promotion instead of older data.
        this.items = new StoreItems();
        this.promotion = new Promotion();
        byte[] decrypted = decrypt(data, CryptoConfig.secretKey);
        if (decrypted == null) {
            GLLib.log("Offline Store failed to decrypt buffer.");
            return Integer.MIN_VALUE + 7;
        }

        // The payload bytes are turned into text with the platform default charset.
        JsonMap storeJson = (JsonMap) new JsonMap(new String(decrypted)).getValue("offline_store");
        int result = this.items.parse(storeJson);
        if (result != 0) {
            GLLib.log("Offline Store failed to parse the items buffer.");
        } else {
            Promotion promotion = this.promotion;
            // Both promotion fields default to empty strings, and the description is read only
            // when an end date is present.
            promotion.endDate = "";
            promotion.description = "";
            Object promotionValue = storeJson.getValue("promotion");
            if (promotionValue != null) {
                JsonMap promotionJson = (JsonMap) promotionValue;
                Object value = promotionJson.getValue("end_date");
                if (value != null) {
                    promotion.endDate = ((String)value);
                    value = promotionJson.getValue("description");
                    if (value != null)
                        promotion.description = ((String)value);
                }
            }

            if (result != 0) {
                GLLib.log("Offline Store failed to parse the promotion buffer.");
            }
        }

        if (result != 0) {
            GLLib.log("Offline Store failed to parse the buffer.");
        } else {
            // Only a successful parse sets the flag, so a failed load can be tried again.
            this.initialized = true;
        }
        return result;
    }
}
