// 作答：点选项或填写后通过 window.paper.answer(答案) 交给页面（仅可作答的页面有 window.paper）
function quizAnswer(value) {
    if (window.paper) {
        window.paper.answer(value);
    }
}
function quizBind(multi) {
    var items = document.querySelectorAll('.check_item_n');
    for (var i = 0; i < items.length; i++) {
        items[i].onclick = function () {
            if (!window.paper) {
                return;
            }
            if (multi) {
                this.classList.toggle('check');
            } else {
                for (var j = 0; j < items.length; j++) {
                    items[j].classList.remove('check');
                }
                this.classList.add('check');
            }
            var answers = [];
            var checked = document.querySelectorAll('.check_item_n.check [answer]');
            for (var k = 0; k < checked.length; k++) {
                answers.push(checked[k].getAttribute('answer'));
            }
            quizAnswer(answers.join(','));
        };
    }
}
