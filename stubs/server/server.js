// Local replacement of the app's own server (/api/) and of the meeting REST API (/zoom/), for
// runs and tests on this machine. Its state is kept in memory, seeded from data.json beside it.
// Start: node stubs/server/server.js   (port 8765 on 127.0.0.1; PORT sets another)
'use strict';
const http = require('http');
const crypto = require('crypto');
const path = require('path');
const data = require(path.join(__dirname, 'data.json'));

const PORT = Number(process.env.PORT || 8765);
const PAGE = 10;
const users = data.users;
const patients = data.patients;
const sessions = new Map();   // sessionId -> user
const meetings = [];          // meetings the app server keeps, by host
const zoomMeetings = new Map(); // meeting API's meetings, by id
let nextMeetingId = 81000000001;

const fail = (code, message) => ({ code, message });
const userBySession = (id) => sessions.get(id);
const findUser = (name) => users.find((u) => [u.user_name, u.display_name, u.email]
  .some((v) => v.toLowerCase() === name.trim().toLowerCase()));

// "Nil", or names and display names separated by commas, as the invite screen sends them
function participantsOf(text) {
  const found = [];
  for (const name of (text || '').split(',')) {
    const user = name.trim() && findUser(name);
    if (user && !found.includes(user)) found.push(user);
  }
  return found;
}

const meetingRow = (m) => ({
  meeting_id: m.meeting_id, topic: m.topic, start_time: m.start_time, timezone: m.timezone,
  duration: m.duration, join_url: m.join_url,
  participants_dis_name: m.participants.length ? m.participants.map((u) => u.display_name).join(', ') : 'Nil',
});
const emails = (m) => m.participants.map((u) => ({ email: u.email }));
const clash = (m, hostId, startTime) => meetings.some((o) => o !== m && o.host_id === hostId && o.start_time === startTime);

const api = {
  login(p) {
    const user = findUser(p.username || '');
    if (!user || user.password !== p.password) return fail('101', 'Wrong user name or password');
    const sessionId = crypto.randomUUID();
    sessions.set(sessionId, user);
    user.device_token = p.device_token;
    return { code: '100', pr_id: user.pr_id, display_name: user.display_name, email: user.email, sessionId };
  },
  forgot_password(p) {
    return users.some((u) => u.email.toLowerCase() === (p.email || '').toLowerCase())
      ? { code: '100', message: 'Password sent' } : fail('102', 'Unknown e-mail address');
  },
  logout(p) {
    return sessions.delete(p.sessionId) ? { code: '100' } : fail('103', 'No such session');
  },
  alerts(p) {
    if (!userBySession(p.sessionId)) return fail('104', 'Session expired');
    const page = patients.filter((a) => a.type === p.type).slice(Number(p.offset), Number(p.offset) + PAGE);
    if (!page.length) return fail('105', 'No more records');
    return { code: '100', address: page.map((a) => ({ ...a, msg: a.msg || 'null' })) };
  },
  feedback(p) {
    if (!userBySession(p.sessionId)) return fail('104', 'Session expired');
    const found = patients.filter((a) => a.fin === p.fin && a.patient_name === p.patient_name);
    if (!found.length) return fail('106', 'No such patient');
    found.forEach((a) => { a.msg = p.msg; });
    return { code: '100' };
  },
  users(p) {
    const self = userBySession(p.sessionId);
    if (!self) return fail('104', 'Session expired');
    const page = users.filter((u) => u !== self).slice(Number(p.offset), Number(p.offset) + PAGE);
    return { code: '100', users: page.map((u) => ({ user_name: u.user_name, display_name: u.display_name,
      email: u.email, phone: u.phone, group_id: u.group_id })) };
  },
  'meetings/insert'(p) {
    if (clash(null, p.host_id, p.start_time)) return fail('200', 'A meeting is already scheduled at this time');
    meetings.push({ meeting_id: p.meeting_id, host_id: p.host_id, topic: p.topic, start_time: p.start_time,
      timezone: p.timezone, duration: p.duration, join_url: p.join_url, participants: participantsOf(p.participants) });
    return { code: '100' };
  },
  'meetings/update'(p) {
    const m = meetings.find((o) => o.meeting_id === p.meeting_id);
    if (!m) return fail('107', 'No such meeting');
    if (p.start_time && clash(m, m.host_id, p.start_time)) return fail('200', 'A meeting is already scheduled at this time');
    for (const key of ['duration', 'start_time', 'timezone']) if (p[key]) m[key] = p[key];
    if (p.participants) m.participants = participantsOf(p.participants);
    return { code: '100', fields: emails(m) };
  },
  'meetings/delete'(p) {
    const i = meetings.findIndex((o) => o.meeting_id === p.meeting_id);
    if (i < 0) return fail('107', 'No such meeting');
    const [m] = meetings.splice(i, 1);
    return { code: '100', fields: emails(m) };
  },
  'meetings/hosted'(p) {
    const list = meetings.filter((m) => m.host_id === p.host_id);
    return list.length ? { code: '100', result: list.map(meetingRow) } : fail('105', 'No meetings');
  },
  'meetings/invited'(p) {
    const self = userBySession(p.sessionId);
    if (!self) return fail('104', 'Session expired');
    const list = meetings.filter((m) => m.participants.includes(self));
    return list.length ? { code: '100', status: list.map(meetingRow) } : fail('105', 'No meetings');
  },
};

// The meeting API takes start times in UTC, in ISO form with every part padded: 2024-03-05T09:07:00Z
const isoTime = (text) => /^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}Z$/.test(text || '');
const badTime = [400, { message: 'Invalid start_time' }];

function zoom(method, parts, body) {
  if (parts[0] === 'users' && method === 'GET') {
    const user = users.find((u) => u.pr_id === parts[1] || u.email === parts[1]);
    return user ? [200, { id: user.pr_id, first_name: user.display_name, email: user.email }] : [404, { message: 'No such user' }];
  }
  if (parts[0] !== 'meetings') return [404, { message: 'Not found' }];
  if (method === 'POST' && parts.length === 1) {
    if (!isoTime(body.start_time)) return badTime;
    const id = String(nextMeetingId++);
    const meeting = { id, topic: body.topic, type: body.type, start_time: body.start_time,
      duration: Number(body.duration), timezone: body.timezone, join_url: `http://127.0.0.1:${PORT}/j/${id}` };
    zoomMeetings.set(id, meeting);
    return [201, meeting];
  }
  const meeting = zoomMeetings.get(parts[1]);
  if (!meeting) return [404, { message: 'No such meeting' }];
  if (method === 'PUT') {
    if (body.start_time && !isoTime(body.start_time)) return badTime;
    if (body.start_time) meeting.start_time = body.start_time;
    if (body.duration) meeting.duration = Number(body.duration);
    if (body.timezone) meeting.timezone = body.timezone;
    return [200, meeting];
  }
  if (method === 'DELETE') {
    zoomMeetings.delete(parts[1]);
    return [200, meeting];
  }
  return [200, meeting];
}

http.createServer((req, res) => {
  let text = '';
  req.on('data', (chunk) => { text += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    let status = 200;
    let answer;
    if (url.pathname.startsWith('/api/') && req.method === 'POST' && api[url.pathname.slice(5)]) {
      answer = api[url.pathname.slice(5)](Object.fromEntries(new URLSearchParams(text)));
    } else if (url.pathname.startsWith('/zoom/')) {
      [status, answer] = zoom(req.method, url.pathname.slice(6).split('/'), text ? JSON.parse(text) : {});
    } else {
      [status, answer] = [404, { message: 'Not found' }];
    }
    console.log(req.method, url.pathname, status, JSON.stringify(answer).slice(0, 200));
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
}).listen(PORT, '127.0.0.1', () => console.log(`app server and meeting API on 127.0.0.1:${PORT}`));
