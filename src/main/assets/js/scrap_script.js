// Runs in a ScrapingWebView after it has defined `selectors` (key -> CSS selector, from the provider's
// entry in queries.json) and `selectorsKeys`. Its value is handed back to the app: an object holding, for
// each key whose selector matches, the text of the first matching element (an image's source, a link's
// address when the element has no text).
(function () {
    var result = {};
    selectorsKeys.forEach(function (key) {
        var element = document.querySelector(selectors[key]);
        if (isNil(element)) {
            return;
        }
        var value = (element.textContent || '').trim() || element.getAttribute('src') || element.getAttribute('href');
        if (value) {
            result[key] = value;
        }
    });
    return Object.keys(result).length === 0 ? null : result;
})();
