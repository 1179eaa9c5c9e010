/*
 * Wraps an HTTPS JSON service for a wholesale catalogue and its bookings as suspend functions.
 * Every public method goes through call, which runs the blocking HttpURLConnection request on the
 * IO dispatcher with the caller's bearer token. It returns the body as a JSONObject or throws
 * IllegalStateException with a message the user can read. Catalogue responses are mapped into
 * WStyle, WPage and WCategories through small nullable readers, while booking responses mostly
 * come back as raw JSONObjects. The class keeps no state except baseUrl, so the token must be
 * passed on every call.
 */
package com.velralia.b2b.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class WholesaleApi(private val baseUrl: String) {
    init { require(baseUrl.startsWith("https://")) { "HTTPS is mandatory" } }
    private suspend fun call(method:String,path:String,token:String,body:JSONObject?):JSONObject=withContext(Dispatchers.IO){
        val c=(URL(baseUrl.trimEnd('/')+path).openConnection() as HttpURLConnection)
        // A body is written only when one is given, and doOutput is set before the output stream
        // is opened. GETs pass null, while cancel and declineChanges pass an empty JSONObject, so
        // they send "{}".
        try{c.requestMethod=method;c.connectTimeout=12000;c.readTimeout=20000;c.useCaches=false;c.setRequestProperty("Accept","application/json");c.setRequestProperty("Authorization","Bearer $token");if(body!=null){c.doOutput=true;c.setRequestProperty("Content-Type","application/json");c.outputStream.use{it.write(body.toString().toByteArray())}}
            // A 2xx code reads inputStream and any other code reads errorStream. When that stream
            // is null the text becomes "{}", so the error branch below can still parse it.
            val code=c.responseCode;val text=((if(code in 200..299)c.inputStream else c.errorStream)?.let{BufferedReader(InputStreamReader(it,Charsets.UTF_8)).use{r->r.readText()}}?:"{}")
            // Prefer the server's "error" message; otherwise fall back to a generic one
            if(code !in 200..299){val error=try{JSONObject(text).optString("error").takeIf{it.isNotBlank()}}catch(e:Exception){null};throw IllegalStateException(error ?: if(code==401)"Please log in again." else "Could not reach Example Trade Portal. Please try again.")}
            JSONObject(text)
        }finally{c.disconnect()}
    }
    /**
     * The nullable readers return null both for a missing key and for an explicit JSON null,
     * whereas opt* would return 0 or "".
     */
    private fun long(j:JSONObject,k:String)=if(j.has(k)&&!j.isNull(k))j.getLong(k)else null
    private fun int(j:JSONObject,k:String)=if(j.has(k)&&!j.isNull(k))j.getInt(k)else null
    private fun string(j:JSONObject,k:String)=if(j.has(k)&&!j.isNull(k))j.getString(k)else null
    private fun strings(x:JSONArray)=(0 until x.length()).map{x.getString(it)}
    /**
     * Only album_image_id is required. In availability, a JSON null stays null rather than
     * becoming 0, and verified is true only for exactly "VERIFIED". The arguments are positional,
     * so their order must match WStyle's constructor.
     */
    private fun style(j:JSONObject)=WStyle(j.getInt("album_image_id"),j.optString("style_code"),j.optString("alias"),j.optString("category"),j.optString("thumb_url"),j.optString("image_url"),j.optJSONArray("sizes")?.let(::strings)?:emptyList(),int(j,"pack_pieces"),j.optJSONObject("pack_composition")?.let{o->o.keys().asSequence().associateWith{o.getInt(it)}}?:emptyMap(),long(j,"mrp_per_piece_paise"),long(j,"box_mrp_paise"),long(j,"dealer_box_paise"),j.optJSONObject("availability")?.let{o->o.keys().asSequence().associateWith{k->if(o.isNull(k))null else o.getInt(k)}}?:emptyMap(),j.optString("availability_status")=="VERIFIED",j.optString("size_text"),j.optBoolean("needs_review"),j.optJSONArray("media")?.let{x->(0 until x.length()).map{i->x.getJSONObject(i)}.map{o->WMedia(o.optString("type")=="video",o.optString("thumb_url"),o.optString("url"))}}?:emptyList(),j.optString("product_type"),j.optString("title"),long(j,"dealer_unit_paise"),long(j,"unit_gst_paise"),long(j,"unit_taxable_paise"),if(j.has("gst_percent")&&!j.isNull("gst_percent"))j.getDouble("gst_percent")else null,j.optString("gst_mode"),if(j.has("discount_percent")&&!j.isNull("discount_percent"))j.getDouble("discount_percent")else null,j.optJSONArray("sold_out_sizes")?.let{strings(it).toSet()} ?: emptySet())
    suspend fun categories(token:String):WCategories{val x=call("GET","/api/v1/b2b/catalog/categories",token,null);val arr=x.getJSONArray("categories");return WCategories((0 until arr.length()).map{arr.getJSONObject(it)}.map{WCategory(it.getString("id"),it.getString("title"),it.optInt("count"))},x.optString("version"),string(x,"synced_at"),x.optBoolean("stale"),x.optString("empty_message"))}
    /**
     * The category and query values are URL-encoded so that spaces or "&" cannot split the query
     * string. The page size is fixed at 40, and page, pages and total are required.
     */
    suspend fun styles(token:String,category:String,query:String,page:Int):WPage{val x=call("GET","/api/v1/b2b/catalog/styles?category=${URLEncoder.encode(category,"UTF-8")}&q=${URLEncoder.encode(query,"UTF-8")}&page=$page&per=40",token,null);val arr=x.getJSONArray("items");return WPage((0 until arr.length()).map{style(arr.getJSONObject(it))},x.getInt("page"),x.getInt("pages"),x.getInt("total"),x.optString("version"),string(x,"synced_at"),x.optBoolean("stale"),x.optString("empty_message"))}
    suspend fun style(token:String,id:Int):WStyle=style(call("GET","/api/v1/b2b/catalog/styles/$id",token,null))
    /**
     * Returns an empty string if the response has no version field.
     */
    suspend fun version(token:String):String=call("GET","/api/v1/b2b/catalog/version",token,null).optString("version")
    /**
     * Serialises each line as album_image_id, size and boxes; estimate and book both use this.
     */
    private fun lines(x:List<WLine>)=JSONArray().also{arr->x.forEach{arr.put(JSONObject().put("album_image_id",it.style.albumImageId).put("size",it.size).put("boxes",it.boxes))}}
    suspend fun estimate(token:String,lines:List<WLine>)=call("POST","/api/v1/b2b/checkout/estimate",token,JSONObject().put("lines",lines(lines)))
    suspend fun book(token:String,clientRef:String,address:String,note:String,lines:List<WLine>)=call("POST","/api/v1/b2b/bookings",token,JSONObject().put("client_ref",clientRef).put("delivery_address",address).put("note",note).put("lines",lines(lines)))
    suspend fun bookings(token:String)=call("GET","/api/v1/b2b/bookings",token,null).getJSONArray("bookings").let{arr->(0 until arr.length()).map{arr.getJSONObject(it)}}
    suspend fun booking(token:String,id:String)=call("GET","/api/v1/b2b/bookings/$id",token,null)
    suspend fun cancel(token:String,id:String)=call("POST","/api/v1/b2b/bookings/$id/cancel",token,JSONObject())
    /**
     * proposal_id is added only when it is non-null, so the default call sends "{}".
     */
    suspend fun acceptChanges(token:String,id:String,proposalId:Int?=null)=call("POST","/api/v1/b2b/bookings/$id/accept-changes",token,JSONObject().also{ o-> proposalId?.let{o.put("proposal_id",it)}})
    suspend fun declineChanges(token:String,id:String)=call("POST","/api/v1/b2b/bookings/$id/decline-changes",token,JSONObject())
    /**
     * amount_paise is required, the other fields default to "", and qr_rows defaults to an empty
     * list.
     */
    suspend fun payment(token:String,id:String)=call("GET","/api/v1/b2b/bookings/$id/payment",token,null).let{WPayment(it.getLong("amount_paise"),it.optString("upi_id"),it.optString("payee_name"),it.optString("qr_image_url"),it.optString("instructions"),it.optString("ref"),it.optString("upi_uri"),it.optString("payment_ref"),it.optJSONArray("qr_rows")?.let { r->(0 until r.length()).map{i->r.getString(i)}} ?: emptyList(),it.optString("payment_status"))}
    suspend fun paymentProof(token:String,id:String,utr:String)=call("POST","/api/v1/b2b/bookings/$id/payment-proof",token,JSONObject().put("utr",utr))
}
