package documents

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

/** Wraps a single document, such as one created in a picked document tree. */
class DocumentFileWrapper(context: Context, uri: Uri) {
    private val documentFile = DocumentFile.fromSingleUri(context, uri)

    val uri: Uri? get() = documentFile?.uri
}
