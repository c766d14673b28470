// Puts the translations that the app writes to trans.js on the page's labels and buttons.
function changeStringsToLang() {
	var els = document.querySelectorAll("[data-text]");
	for (var i = 0; i < els.length; i++) {
		var s = trans[els[i].getAttribute("data-text")];
		if (s) {
			if (els[i].tagName == "INPUT") els[i].value = s; else els[i].innerHTML = s;
		}
	}
}
// The app was bought outside the store: offer the external purchase.
function adjustPageForAppPurchase() {
	var el = document.getElementById("buy");
	if (el) el.style.display = "block";
}
function fillEmail(sEmail) {
	var el = document.getElementById("newuser");
	if (el) el.value = sEmail;
}
function val(id) { return document.getElementById(id).value; }
function show(id) {
	document.getElementById("login").style.display = (id == "login") ? "block" : "none";
	document.getElementById("signup").style.display = (id == "signup") ? "block" : "none";
}
