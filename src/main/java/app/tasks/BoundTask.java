/*
 * Packs a kind code and up to four untyped arguments into a Runnable so that a later run() can
 * carry out one of several deferred actions. These actions forward an error to a result relay or a
 * socket listener, render PDF pages to pixel buffers, send WebView client events over a message
 * channel, or pass camera capture outcomes to a wrapped callback. The constructor only stores the
 * values. run() casts each field to the type its case expects, so a caller must pair every kind
 * with matching argument types, or the cast throws ClassCastException. Each case returns as soon
 * as its work is done.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import pigeon.ApiRegistrar;

import callbacks.ReplyCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import common.MessageChannel;

import pipeline.CaptureCallbackAdapter;

import webview.ApiError;
import webview.ClientApi;
import webview.ReplyHandler;
import webview.WebViewClientHost;

import collections.Lists;

/**
 * Runnable that performs one of several deferred actions with up to four arguments, selected by {@code kind}.
 */
public final class BoundTask implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 7 have their own case, and every other value,
     * negative ones included, reaches the capture-failed default branch.
     */
    public final int kind;
    /**
     * The object acted on. Its required type depends on kind: a ResultRelay for 0, a PrintingJob
     * for 1, a SocketListener for 2, a WebViewClientHost for 3 to 6 and a CaptureCallbackAdapter
     * otherwise.
     */
    public final Object target;
    public final Object argument;
    public final Object arg2;
    public final Object arg3;

    /**
     * The parameter order differs from the field order, because kind comes last here.
     */
    public BoundTask(Object target, Object argument, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // 0: deliver an error to the wrapped relay
            case 0: {
                ResultRelay owner = (ResultRelay) this.target;
                String firstArg = (String) this.argument;
                String secondArg = (String) this.arg2;
                Object thirdArg = this.arg3;
                // All three values are passed through unchanged, and none is checked for null
                // here.
                owner.delegate.error(firstArg, secondArg, thirdArg);
                return;
            }
            // 1: rasterize PDF pages and post each one, then the result, to the main thread
            case 1: {
                printing.PrintingJob owner = (printing.PrintingJob) this.target;
                byte[] data = (byte[]) this.argument;
                ArrayList pages = (ArrayList) this.arg2;
                // The scale is used both for the output bitmap size and for the render matrix, so
                // the two stay consistent.
                Double factor = (Double) this.arg3;

                String error;
                try {
                    File cacheDir = owner.context.getCacheDir();
                    // The bytes go to a temporary file in the cache directory because PdfRenderer
                    // reads from a ParcelFileDescriptor, not from a byte array.
                    File path = File.createTempFile("printing", null, cacheDir);

                    // A failed write removes the temp file again; the stream is closed either way.
                    try (FileOutputStream output = new FileOutputStream(path)) {
                        output.write(data);
                    } catch (IOException failure) {
                        path.delete();
                        throw failure;
                    }

                    // The duplicated descriptor is handed to the renderer and keeps the data
                    // readable after the file is deleted below. A failed delete is only logged.
                    // The stream, the descriptor, the renderer and each page are closed when
                    // their block ends, also when opening or rendering a page fails.
                    try (FileInputStream input = new FileInputStream(path);
                            ParcelFileDescriptor fd = ParcelFileDescriptor.dup(input.getFD());
                            PdfRenderer renderer = new PdfRenderer(fd)) {
                        // Deleting the path right after the renderer opens removes the file's
                        // name. The open descriptor still reads the data, so rendering continues.
                        boolean deleted = path.delete();
                        if (!deleted) {
                            Log.e("PDF", "Unable to delete temporary file");
                        }

                        // With a page list, only the listed pages are rendered, in list order, and
                        // each entry must be an Integer page index. With null, every page from 0
                        // to the count minus one is rendered. An empty list renders nothing but
                        // still posts the final result.
                        int count = pages != null ? pages.size() : renderer.getPageCount();
                        int idx = 0;
                        while (idx < count) {
                            try (PdfRenderer.Page page = pages == null
                                    ? renderer.openPage(idx)
                                    : renderer.openPage(((Integer) pages.get(idx)).intValue())) {
                                // Example: a 612 by 792 page with a factor of 2.0 gives a 1224 by
                                // 1584 bitmap. The int cast truncates any fractional size toward
                                // zero.
                                int width = (int) (page.getWidth() * factor);
                                int height = (int) (page.getHeight() * factor);

                                Matrix transform = new Matrix();
                                // The same factor scales the drawing so the page fills the
                                // enlarged bitmap instead of only its top-left corner.
                                transform.setScale(factor.floatValue(), factor.floatValue());

                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                                // ARGB_8888 stores four bytes per pixel, so the buffer fits the
                                // pixels exactly. For 1224 by 1584, that is 7,755,264 bytes.
                                ByteBuffer buffer = ByteBuffer.allocate(4 * width * height);
                                bitmap.copyPixelsToBuffer(buffer);
                                // The pixels are already copied, so the bitmap is freed before the
                                // next page, which limits how much bitmap memory is held at once.
                                bitmap.recycle();

                                // Each page's buffer is posted to the main looper as its own task.
                                // Posts to one looper run in order, so pages arrive in render
                                // order.
                                new Handler(Looper.getMainLooper())
                                        .post(new printing.PageRasterTask(owner, buffer, width, height));
                            }
                            idx++;
                        }
                    }
                    // This is reached only after every requested page has rendered, and a null
                    // error marks success for the final task.
                    error = null;
                } catch (IOException failure) {
                    failure.printStackTrace();
                    // Only IOException is caught here, whether it comes from creating, writing or
                    // reading the file or from opening the renderer. Pages posted before the
                    // failure stay posted, and other exception types leave run() without posting
                    // the final task.
                    error = failure.getMessage();
                }

                // This is posted after every page task on the same looper, so it runs after all of
                // them and carries either null or the failure message.
                new Handler(Looper.getMainLooper())
                        .post(new printing.PrintingTask(owner, error, 0));
                return;
            }
            // 2: forward an error to the socket listener
            case 2: {
                socket.SocketListener owner = (socket.SocketListener) this.target;
                String message = (String) this.argument;
                String code = (String) this.arg2;
                Exception error = (Exception) this.arg3;
                // The message, code and exception are handed on as received.
                owner.onError(message, code, error);
                return;
            }
            // 3: forward WebView events
            case 3: {
                WebViewClientHost owner = (WebViewClientHost) this.target;
                WebView view = (WebView) this.argument;
                Message dontResend = (Message) this.arg2;
                Message resend = (Message) this.arg3;

                ClientApi api = owner.api;
                ReplyCallback callback = new ReplyCallback(5);

                // These getClass() calls throw NullPointerException early if the api, the view or
                // the registrar is null, before any channel is built.
                api.getClass();
                view.getClass();

                ApiRegistrar registrar = api.registrar;
                registrar.getClass();

                // The event is sent only while the registrar's instance manager still holds this
                // client. Otherwise an ApiError is built and nothing goes over the channel.
                boolean missing = !registrar.instances.containsInstance(owner);
                if (missing) {
                    new ApiError(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                            ""
                    );
                } else {
                    // A fresh channel is built for each event, using the onFormResubmission
                    // channel name and the registrar's codec.
                    MessageChannel channel = new MessageChannel(
                            registrar.messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                            registrar.getCodec(),
                            null
                    );
                    // The list order is client, view, the do-not-resend message, then the resend
                    // message, and the receiving side reads positions in that order.
                    channel.send(Lists.listOf(owner, view, dontResend, resend), new ReplyHandler(6, callback));
                }
                return;
            }
            // 4: forward WebView events
            case 4: {
                WebViewClientHost owner = (WebViewClientHost) this.target;
                WebView view = (WebView) this.argument;
                SslErrorHandler handler = (SslErrorHandler) this.arg2;
                SslError ssl = (SslError) this.arg3;

                ClientApi api = owner.api;
                ReplyCallback callback = new ReplyCallback(5);

                api.getClass();
                view.getClass();

                ApiRegistrar registrar = api.registrar;
                registrar.getClass();

                // This is the same instance-manager guard as in case 3. Without the client
                // registered, no message is sent.
                boolean missing = !registrar.instances.containsInstance(owner);
                if (missing) {
                    new ApiError(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                            ""
                    );
                } else {
                    MessageChannel channel = new MessageChannel(
                            registrar.messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                            registrar.getCodec(),
                            null
                    );
                    // The SslErrorHandler and the SslError travel as the third and fourth list
                    // items, after the client and the view.
                    channel.send(Lists.listOf(owner, view, handler, ssl), new ReplyHandler(7, callback));
                }
                return;
            }
            // 5: forward WebView events
            case 5: {
                WebViewClientHost owner = (WebViewClientHost) this.target;
                WebView view = (WebView) this.argument;
                WebResourceRequest req = (WebResourceRequest) this.arg2;
                WebResourceError out = (WebResourceError) this.arg3;

                ClientApi api = owner.api;
                ReplyCallback callback = new ReplyCallback(5);

                api.getClass();
                view.getClass();

                ApiRegistrar registrar = api.registrar;
                registrar.getClass();

                boolean missing = !registrar.instances.containsInstance(owner);
                if (missing) {
                    new ApiError(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                            ""
                    );
                } else {
                    MessageChannel channel = new MessageChannel(
                            registrar.messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                            registrar.getCodec(),
                            null
                    );
                    // The request and its WebResourceError are sent after the client and the view,
                    // and the reply goes to a ReplyHandler built with code 3.
                    channel.send(Lists.listOf(owner, view, req, out), new ReplyHandler(3, callback));
                }
                return;
            }
            // 6: forward WebView events
            case 6: {
                WebViewClientHost owner = (WebViewClientHost) this.target;
                WebView view = (WebView) this.argument;
                WebResourceRequest req = (WebResourceRequest) this.arg2;
                WebResourceResponse res = (WebResourceResponse) this.arg3;

                ClientApi api = owner.api;
                ReplyCallback callback = new ReplyCallback(5);

                api.getClass();
                view.getClass();

                ApiRegistrar registrar = api.registrar;
                registrar.getClass();

                boolean missing = !registrar.instances.containsInstance(owner);
                if (missing) {
                    new ApiError(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                            ""
                    );
                } else {
                    MessageChannel channel = new MessageChannel(
                            registrar.messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                            registrar.getCodec(),
                            null
                    );
                    // Unlike cases 3 to 5, the reply here goes through a handlers.ReplyAdapter
                    // rather than a ReplyHandler.
                    channel.send(Lists.listOf(owner, view, req, res), new handlers.ReplyAdapter(26, callback));
                }
                return;
            }
            // 7: delegate capture completed
            case 7: {
                CaptureCallbackAdapter owner = (CaptureCallbackAdapter) this.target;
                CameraCaptureSession session = (CameraCaptureSession) this.argument;
                CaptureRequest request = (CaptureRequest) this.arg2;
                TotalCaptureResult result = (TotalCaptureResult) this.arg3;
                // The session, request and result are forwarded unchanged to the wrapped callback.
                owner.callback.onCaptureCompleted(session, request, result);
                return;
            }
            // default: delegate capture failed
            default: {
                // Kind 8 and any other unlisted value land here, so the three arguments must be a
                // capture session, a request and a CaptureFailure.
                CaptureCallbackAdapter owner = (CaptureCallbackAdapter) this.target;
                CameraCaptureSession session = (CameraCaptureSession) this.argument;
                CaptureRequest request = (CaptureRequest) this.arg2;
                CaptureFailure failure = (CaptureFailure) this.arg3;
                owner.callback.onCaptureFailed(session, request, failure);
                return;
            }
        }
    }
}
