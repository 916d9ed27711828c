/*
 * Holds the profile edit form as one immutable value: field contents, avatar bytes, the nickname
 * check result and save progress flags, with defaults describing an empty, idle form.
 */
package com.renvotro.radio.feature.profile

data class EditUiState(
    val name: String = "",
    val nickname: String = "",
    val bio: String = "",
    val district: String? = null,
    val interests: Set<String> = emptySet(),
    val avatarBytes: ByteArray? = null,
    val nicknameStatus: String = "",
    val nicknameOk: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
) {
    /**
     * Option lists and the bio limit live here once and are shared by every state instance.
     */
    companion object {
        val districts = listOf("Центр", "Вокзал", "Совхоз", "АЗЛК", "Кызыл-Дыйкан", "Новостройка")
        val interestsAll = listOf(
            "Спорт", "Музыка", "Авто", "Еда", "IT",
            "Барахолка", "Дети", "Животные", "Красота", "Игры",
        )
        const val BIO_LIMIT = 140
    }
}
