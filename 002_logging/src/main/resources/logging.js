/* Side panels, row filters and column switches of the HTML logs and reports. */

function openNav(id) {
	var nav = document.getElementById(id);
	if (nav) {
		nav.style.width = "320px";
	}
}

function closeNav(id) {
	var nav = document.getElementById(id);
	if (nav) {
		nav.style.width = "0";
	}
}

/* Shows only the rows whose filtered cells match the option selected for their column; 'All' matches all. */
function filter(tableId) {
	var table = document.getElementById(tableId);
	if (!table) {
		return;
	}
	var suffix = "_" + tableId + "_ColumnFilter";
	var filters = [];
	var selects = table.getElementsByTagName("select");
	for (var i = 0; i < selects.length; i++) {
		var select = selects[i];
		if (select.id.slice(-suffix.length) === suffix && select.selectedIndex >= 0) {
			filters.push({column: select.id.slice(0, -suffix.length), value: select.options[select.selectedIndex].value});
		}
	}
	var rows = table.getElementsByTagName("tr");
	for (var r = 0; r < rows.length; r++) {
		var row = rows[r];
		if (!row.classList.contains("message")) {
			continue;
		}
		var visible = true;
		for (var f = 0; f < filters.length && visible; f++) {
			if (filters[f].value === "All") {
				continue;
			}
			var cells = row.getElementsByClassName(filters[f].column);
			visible = cells.length > 0 && cells[0].textContent === filters[f].value;
		}
		row.style.display = visible ? "" : "none";
	}
}

/* Shows or hides the column of the given class, header cell included. */
function updateFilter(tableId, columnClass, checked) {
	var table = document.getElementById(tableId);
	if (!table) {
		return;
	}
	var cells = table.getElementsByClassName(columnClass);
	for (var i = 0; i < cells.length; i++) {
		cells[i].style.display = checked ? "" : "none";
	}
}
