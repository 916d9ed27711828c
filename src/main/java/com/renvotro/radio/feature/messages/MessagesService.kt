/*
 * Declares the Retrofit endpoints for messaging: cursor-paged dialog lists and chat histories,
 * sending to a peer, and deleting a dialog.
 */
package com.renvotro.radio.feature.messages

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MessagesService {
    /**
     * Retrofit drops a null cursor from the query string.
     */
    @GET("messages/dialogs/")
    suspend fun dialogs(@Query("cursor") cursor: String?): DialogsPage

    @GET("messages/{id}/")
    suspend fun history(
        @Path("id") peerId: Int,
        @Query("cursor") cursor: String?,
    ): MessagesPage

    /**
     * Same path as history; only the HTTP method separates sending from reading.
     */
    @POST("messages/{id}/")
    suspend fun send(
        @Path("id") peerId: Int,
        @Body body: SendMessageBody,
    ): ChatMessage

    @DELETE("messages/dialogs/{id}/")
    suspend fun deleteDialog(@Path("id") peerId: Int)
}
