// Stand-in for the share SDK's embedded HTTP server servlet: a handler the app can add to the SDK's local server; the head-unit stand-in talks no HTTP, so ConnectionManager only keeps the servlets added.
package com.lenovo.httpserver;

public abstract class HttpServlet {
}
