// auction plug-in: helpers of the add, edit and show views

function setFieldValue(name, value) {
	var o = document.getElementsByName(name);
	if (o.length > 0)
		o[0].value = value;
}

function setShopDir(code) {
	setFieldValue("shopDir", code);
}

function setCatalogCode(code) {
	setFieldValue("catalogCode", code);
}

// spareTime is "days|hours|minutes|seconds" left; counts down in the element spareTime
function showSpareTime(spareTime) {
	var a = spareTime.split("|");
	var left = ((parseInt(a[0]) * 24 + parseInt(a[1])) * 60 + parseInt(a[2])) * 60 + parseInt(a[3]);
	var tick = function() {
		var o = document.getElementById("spareTime");
		if (o == null)
			return;
		if (left <= 0) {
			o.innerHTML = "0";
			return;
		}
		var s = left;
		o.innerHTML = Math.floor(s / 86400) + "天" + Math.floor(s % 86400 / 3600) + "时"
			+ Math.floor(s % 3600 / 60) + "分" + (s % 60) + "秒";
		left--;
		window.setTimeout(tick, 1000);
	};
	tick();
}
